/*
 * Base activity that provides analytics, ad checks and shared helpers for subclasses. onCreate
 * obtains the FirebaseAnalytics instance, and onResume reports the concrete subclass name as the
 * current screen, so the null check covers a resume before that instance exists. openAppOrMarket
 * chooses between launching an installed app, opening its store page or opening a URL.
 * showRateDialog keeps the chosen stars in a field that its buttons read, sending ratings above 0
 * and below 4 to sendFeedbackEmail and every other rating to this app's store page.
 */
package com.talnodex.photowithmusic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.internal.ads.app.CleverAdActivity;

import com.talnodex.photowithmusic.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

import unnamed.AdConfig;
import unnamed.AppLauncher;
import unnamed.NetworkUtils;
import unnamed.PremiumChecker;
import unnamed.Settings;
import unnamed.TextStyle;

public class SuperActivity extends CleverAdActivity {
	private FirebaseAnalytics firebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		firebaseAnalytics.setAnalyticsCollectionEnabled(true);
	}

	@Override
	protected void onResume() {
		if (firebaseAnalytics != null) {
			try {
				// Any failure here is swallowed so that super.onResume still runs.
				firebaseAnalytics.setCurrentScreen(this, getClass().getName(), null);
			} catch (Throwable ignored) {
			}
		}
		super.onResume();
	}

	protected boolean isAdAllowed() {
		return !AdConfig.adsEnabled || PremiumChecker.isPremium(this) || !NetworkUtils.isConnected(this);
	}

	@Override
	protected void a(Settings settings) {
		super.a(settings);
		// The current pattern is passed as the fallback value, so the field only changes to what
		// settings returns for FFMPEG_ASYNC.
		FFmpegActivity.unsupportedDevicePatterns = settings.getString("FFMPEG_ASYNC", FFmpegActivity.unsupportedDevicePatterns);
	}

	public int getWidthDivided(int divideCount) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Integer division truncates: a width of 1080 divided by 7 gives 154. A divideCount of
		// zero throws ArithmeticException.
		return displayMetrics.widthPixels / divideCount;
	}

	public void openApp(TextStyle app) {
		openAppOrMarket(app, true);
	}

	public void openAppOrMarket(TextStyle app, boolean launchApp) {
		// Without a package name nothing opens, even when a URL is present.
		if (app == null || TextUtils.isEmpty(app.getPackageName())) return;
		// With launchApp false, the installed-app check is skipped, so the store page or URL is
		// used even when the app exists.
		if (launchApp && AppLauncher.isLaunchable(this, app.getPackageName())) {
			AppLauncher.launchApp(this, app.getPackageName());
		} else if (!TextUtils.isEmpty(app.getUrl()) && app.getUrl().startsWith("market://")) {
			// The store page is opened from the package name, not from the market URL itself.
			AppLauncher.openPage(this, app.getPackageName());
		} else {
			// This branch is also reached when the URL is empty.
			AppLauncher.openUrlWithComponent(this, app.getUrl());
		}
	}

	public void rateOrExit() {
		if (j()) {
			l();
		} else {
			// exitOnCancel is true, so the dialog's exit button also finishes this activity.
			showRateDialog(true);
		}
	}

	private float selectedRating = 0;

	public void showRateDialog(final boolean exitOnCancel) {
		// Resetting the field stops a rating from an earlier dialog from carrying over. If the bar
		// is never touched, the value stays 0 and OK opens the store page.
		selectedRating = 0;
		View view = getLayoutInflater().inflate(R.layout.dialog_layout_rate_view, null);
		RatingBar ratingBar = view.findViewById(R.id.rating_bar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Only changes made by the user are recorded, not changes made in code.
				if (fromUser) selectedRating = rating;
			}
		});

		final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
				.setView(view)
				.create();
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_exit:
						WeakAlertDialog.dismiss(dialog);
						if (exitOnCancel) {
							SuperActivity.this.finish();
						}
						break;
					case R.id.btn_ok:
						// Low ratings lead to the feedback mail, others to the store page
						if (selectedRating > 0 && selectedRating < 4) {
							sendFeedbackEmail();
						} else {
							AppLauncher.openPage(SuperActivity.this, getPackageName());
						}
						break;
				}
			}
		};
		view.findViewById(R.id.btn_exit).setOnClickListener(clickListener);
		view.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
		dialog.show();
	}

	// Tries Gmail first, then any mail app, then a mailto link
	protected void sendFeedbackEmail() {
		// The subject joins the app name, a fixed version text, the device model, the Android
		// release and the current date.
		String subject = getString(R.string.app_name) + "1.2.3: [" + Build.MODEL + ", " + Build.VERSION.RELEASE + "] " + new Date().toString();
		try {
			Intent intent = new Intent();
			intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
			intent.setData(Uri.parse("feedback@mail.example"));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			startActivity(intent);
		} catch (Throwable ignored) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
				intent.setDataAndType(Uri.parse("feedback@mail.example"), "message/rfc822");
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				startActivity(intent);
			} catch (Throwable ignored2) {
				// This is the last fallback, and a failure here is ignored, so nothing opens and
				// no error is shown.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:" + "feedback@mail.example" + "?subject=" + subject));
				try {
					startActivity(intent);
				} catch (Throwable ignored3) {
				}
			}
		}
	}
}
