package androidx.appsupport.internal.ads.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.WeakAlertDialog;

import unnamed.AdDisplay;
import unnamed.AdEventType;
import unnamed.AdLoader;
import unnamed.Settings;

/**
 * Plain stand-in for the maker's unpublished ad library: the base of every screen. Its ad calls go
 * to AdActivity's AdFragment; no native or banner ad is served, so the monetize views stay empty.
 */
public class CleverAdActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        a(new Settings(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    /** The config callback. */
    protected void a(Settings settings) {
    }

    protected void onPrepare() {
    }

    protected void onResumeRefresh() {
    }

    public void showUnsupportedDialog() {
    }

    /**
     * True once the rate dialog has been offered: back then exits at once.
     */
    public boolean j() {
        final SharedPreferences sp = getSharedPreferences("ap_rate_preferences", MODE_PRIVATE);
        final boolean offered = sp.getBoolean("rate_offered", false);
        sp.edit().putBoolean("rate_offered", true).apply();
        return offered;
    }

    /** Exits. */
    public void l() {
        finish();
    }

    public boolean createAdRequest(int networkingTime, int flag) {
        return a(networkingTime, flag);
    }

    public boolean shouldShowAd(int networkingTime, int flag) {
        return a(networkingTime, flag);
    }

    public void showFullAd(AdDisplay display, boolean allowed) {
        showAd(display, allowed);
    }

    public void showInterstitial(AdDisplay display, boolean allowed) {
        showAd(display, allowed);
    }

    public void showSecondaryInterstitial(AdDisplay display) {
        showInterstitial(display);
    }

    public void showInterstitialAd(AdDisplay display) {
        showInterstitial(display);
    }

    public boolean isInterstitialReady() {
        return isAdReady();
    }

    public void finishWithAd(int level) {
        showAd(new AdDisplay() {
            @Override
            public void onDisplayResult(AdEventType adType) {
                finish();
            }
        }, level > 0);
    }

    public void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable ignored) {
        }
    }

    public void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * No native ad is served: the loader gets its error at once.
     */
    public void loadNativeAd(ViewGroup container, Object options, AdLoader loader) {
        if (loader != null) {
            loader.onAdViewError(AdEventType.NONE, container, "No native ad to load");
        }
    }

    public void prepareDialog(WeakAlertDialog dialog, int flags) {
    }

    public int getDialogFlags() {
        return 0;
    }

    public void initAds() {
    }

    public void releaseResources() {
    }

    public void attachHomeMonetizeView(View view) {
    }

    public void attachMonetizeView(View view) {
    }

    public void bindMonetizeView(View view) {
    }

    public void bindSecondaryMonetizeView(View view) {
    }

    public void showMonetizeView(View view) {
    }

    public void showSecondaryMonetizeView(View view) {
    }
}
