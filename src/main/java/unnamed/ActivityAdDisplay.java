package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

/**
 * 默认的广告展示管理类: hands loads and shows to the InterstitialManager while ads are allowed,
 * and reports NONE at once otherwise.
 */
public class ActivityAdDisplay implements AdDisplayController {
    private final FragmentActivity activity;

    public ActivityAdDisplay(FragmentActivity activity) {
        this.activity = activity;
    }

    private boolean isAllowed() {
        return !AdEligibility.isInvalid(activity);
    }

    private InterstitialController getController() {
        return InterstitialManager.getInstance(activity);
    }

    @Override
    public void init(boolean load, Object extra) {
        if (load && isAllowed()) {
            getController().loadAd(null);
        }
    }

    @Override
    public void onResume(boolean pendingLoad, Map<String, ViewGroup> viewGroups) {
        init(pendingLoad, null);
    }

    @Override
    public void onPause(boolean pendingLoad, Map<String, ViewGroup> viewGroups) {
    }

    @Override
    public void onDestroy(boolean pendingLoad, Map<String, ViewGroup> viewGroups) {
        for (ViewGroup group : viewGroups.values()) {
            AdCleanup.releaseAll(group);
        }
    }

    @Override
    public void handleInstanceState(boolean pendingLoad, Bundle state) {
    }

    /**
     * The gate: true once the controller's interval plus networkingTime has elapsed. The meaning
     * of the second number is unknown; it is not used.
     */
    @Override
    public boolean canShowAd(int networkingTime, int flag) {
        return isAllowed() && getController().isIntervalElapsed(networkingTime);
    }

    @Override
    public void showAd(AdDisplay display, boolean allowed) {
        if (isAllowed()) {
            getController().show(display, allowed);
        } else if (display != null) {
            display.onDisplayError(AdEventType.NONE, "Ads are not allowed");
            display.onDisplayResult(AdEventType.NONE);
        }
    }

    @Override
    public boolean isAdReady() {
        return isAllowed() && getController().hasLoadedAd();
    }
}
