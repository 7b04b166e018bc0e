/*
 * Launch screen that either goes straight to the main menu or shows branding and, after a 5000 ms
 * delay, a splash ad before opening the menu. The skip decision combines the stored SPLASH_AD
 * flag, ad eligibility, premium status and a gate call. The ad callbacks lead to openMainMenu and
 * record clicks that later launches read.
 */
package com.talnodex.photowithmusic.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.internal.ads.app.SplashAdActivity;

import com.talnodex.photowithmusic.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.AdDisplay;
import unnamed.AdEligibility;
import unnamed.AdEventType;
import unnamed.ActivityUtils;
import unnamed.ConfigHelper;
import unnamed.PremiumChecker;

public class SplashActivity extends SplashAdActivity {

    /**
     * Runs after the delay. It does nothing once the activity is finishing, and falls back to the
     * main menu if showing the ad throws.
     */
    private Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            if (!ActivityUtils.isFinishingOrDestroyed(SplashActivity.this)) {
                try {
                    showSplashAd();
                } catch (Throwable t) {
                    openMainMenu();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips the splash only when both hold. First, SPLASH_AD is set, which happens after a
        // splash ad is clicked, or eligibility is invalid. Second, the user is premium or the gate
        // call returns false.
        boolean ok = (ConfigHelper
                .getBoolean(this, "SPLASH_AD", false)
                || AdEligibility.isInvalid(this))
                && (PremiumChecker.isPremium(this)
                || !a(50, 4));
        if (ok) {
            openMainMenu();
            return;
        }
        setContentView(R.layout.activity_splash);
        // Any failure here, such as a missing font asset, leaves the default look, and the launch
        // task is still scheduled below.
        try {
            String localeLanguage = Locale.getDefault().getLanguage();
            int imageIcon = R.drawable.ic_splash;
            if (localeLanguage != null && localeLanguage.equals("vi")) {
                imageIcon = R.drawable.ic_splash_vi;
            }
            ((ImageView) findViewById(R.id.image_icon))
                    .setImageResource(imageIcon);
            Typeface face = Typeface.createFromAsset(getResources()
                    .getAssets(), "fonts/DancingScript-Bold.ttf");
            Typeface iconFace = Typeface.createFromAsset(getResources()
                    .getAssets(), "fonts/EvilIcons.ttf");
            ((TextView) findViewById(R.id.app_title)).setTypeface(face);
            ((TextView) findViewById(R.id.app_copyright)).setTypeface(iconFace);
            TextView version = findViewById(R.id.app_version);
            version.setText("v1.2.3");
            version.setTypeface(face);
        } catch (Throwable t) {
            //ignored
        }
        a(launchTask, 5000L);
    }

    @Override
    protected void a() {
        super.a();
    }

    @Override
    protected List<AdEventType> v() {
        return Arrays.asList(AdEventType.ADM, AdEventType.FAN, AdEventType.MAD);
    }

    /**
     * A failure to start the menu is swallowed, and in that case this activity is not finished
     * either.
     */
    private void openMainMenu() {
        try {
            startActivity(new Intent(this, ActivityMainMenu.class));
            finish();
        } catch (Throwable t) {
        }
    }

    private void showSplashAd() {
        // Every display result, not only success, opens the main menu, so a failed ad still ends
        // the splash.
        a(new AdDisplay() {
            @Override
            public void onDisplayResult(AdEventType result) {
                openMainMenu();
            }

            @Override
            public void onDisplayClicked(AdEventType result) {
                // Records that a splash ad was clicked; the onCreate skip check reads this key.
                ConfigHelper.putRaw(SplashActivity.this,
                        "SPLASH_AD", "true");
            }
        }, Arrays.asList(AdEventType.FAN, AdEventType.MAD));
    }
}
