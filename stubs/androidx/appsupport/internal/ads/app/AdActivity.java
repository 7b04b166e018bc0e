package androidx.appsupport.internal.ads.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import unnamed.AdDisplay;
import unnamed.AdDisplayController;
import unnamed.AdFragment;
import unnamed.AdLoadingDialog;

/**
 * Plain stand-in for the maker's unpublished ad library: the activity base that shows
 * interstitials. It hosts the project's AdFragment and hands its show calls and its gate to it.
 */
public class AdActivity extends AppCompatActivity {
    private static final String AD_FRAGMENT_TAG = "ad_fragment";
    private static final long LOADING_MILLIS = 1000L;

    private AdFragment adFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fm = getSupportFragmentManager();
        adFragment = (AdFragment) fm.findFragmentByTag(AD_FRAGMENT_TAG);
        if (adFragment == null) {
            adFragment = new AdFragment();
            fm.beginTransaction().add(adFragment, AD_FRAGMENT_TAG).commitNow();
        }
    }

    /**
     * None of its own: the AdFragment then makes its default one.
     */
    public AdDisplayController getAdDisplay() {
        return null;
    }

    /**
     * The ad gate: whether an ad may be shown now.
     */
    protected boolean a(int networkingTime, int flag) {
        return adFragment.canShowAd(networkingTime, flag);
    }

    protected void showAd(AdDisplay display, boolean allowed) {
        adFragment.showAd(display, allowed);
    }

    protected boolean isAdReady() {
        return adFragment.isAdReady();
    }

    public void b(AdDisplay display) {
        showInterstitial(display);
    }

    public void showInterstitial(AdDisplay display) {
        showAd(display, true);
    }

    public void b(int value) {
    }

    public void showLoading(AdLoadingDialog.DismissListener listener) {
        final AdLoadingDialog dialog = AdLoadingDialog.newInstance();
        dialog.setDelay(LOADING_MILLIS);
        dialog.setDismissListener(listener);
        try {
            dialog.show(getSupportFragmentManager(), "ad_loading");
        } catch (Throwable t) {
            dialog.setDismissListener(null);
            listener.onDismissed(null);
        }
    }
}
