package androidx.appsupport.internal.ads.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import unnamed.AdDisplay;
import unnamed.AdEligibility;
import unnamed.AdEventType;
import unnamed.InterstitialManager;

/**
 * Plain stand-in for the maker's unpublished ad library: the splash base. While ads are allowed it
 * sets the network order of v() and starts the interstitial load; its show and its gate go to the
 * InterstitialManager.
 */
public class SplashAdActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a();
    }

    private boolean isAllowed() {
        return !AdEligibility.isInvalid(this);
    }

    /** Prepares the interstitial. */
    protected void a() {
        if (isAllowed()) {
            InterstitialManager.getInstance(this).setNetworkOrder(v());
            InterstitialManager.getInstance(this).loadAd(null);
        }
    }

    /** The networks to load, in order; null for the default order. */
    protected List<AdEventType> v() {
        return null;
    }

    /** The ad gate: whether an ad may be shown now. */
    protected boolean a(int networkingTime, int flag) {
        return isAllowed() && InterstitialManager.getInstance(this).isIntervalElapsed(networkingTime);
    }

    protected void a(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    protected void a(AdDisplay display, List<AdEventType> networks) {
        if (isAllowed()) {
            InterstitialManager.getInstance(this).showFromNetworks(display, networks);
        } else {
            display.onDisplayError(AdEventType.NONE, "Ads are not allowed");
            display.onDisplayResult(AdEventType.NONE);
        }
    }
}
