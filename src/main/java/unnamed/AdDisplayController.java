package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.Map;

/**
 * 广告展示管理类
 */
public interface AdDisplayController {
    void init(boolean load, Object extra);

    void onResume(boolean pendingLoad, Map<String, ViewGroup> viewGroups);

    void onPause(boolean pendingLoad, Map<String, ViewGroup> viewGroups);

    void onDestroy(boolean pendingLoad, Map<String, ViewGroup> viewGroups);

    void handleInstanceState(boolean pendingLoad, Bundle state);

    boolean canShowAd(int networkingTime, int flag);

    void showAd(AdDisplay display, boolean allowed);

    boolean isAdReady();
}
