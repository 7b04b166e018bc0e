package unnamed;

import android.os.Bundle;

/**
 * 广告生命周期辅助类 (never enabled by AdFragment)
 */
public class AdLifecycleHelper {

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void handleInstanceState(Bundle state) {
    }
}
