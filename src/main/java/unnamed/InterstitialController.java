/*
 * Interstitial ad controller. It takes lifecycle hooks forwarded from the activity and an order of
 * networks to try. It loads ads and shows them directly, only after an interval has elapsed, or
 * from a given list of networks.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;

/**
 * 插页广告管理
 */
public interface InterstitialController {
    void onResume();

    void onPause();

    void onCreate(Bundle savedState);

    void onSaveInstanceState(Bundle outState);

    void destroy();

    void resetNetworkOrder();

    void setNetworkOrder(List<AdEventType> order);

    void loadAd(AdListener2 callback);

    void setReloadEnabled(boolean enabled);

    void showIfIntervalElapsed(AdDisplay callback, int networkingTime);

    void show(AdDisplay callback, boolean allowed);

    void showFromNetworks(AdDisplay callback, List<AdEventType> order);

    boolean isFacebookAdReady();

    boolean isIntervalElapsed(int networkingTime);

    boolean hasLoadedAd();
}
