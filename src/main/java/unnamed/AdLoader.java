/*
 * Load callbacks for an ad placed in a container. onAdViewError must be implemented, while the
 * start and ready callbacks are optional.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.annotation.CallSuper;

public abstract class AdLoader {

    public void onLoadStart(AdEventType adType) {

    }

    @CallSuper
    public void onAdViewReady(AdEventType adType, ViewGroup container, Object ad) {
    }

    @CallSuper
    public abstract void onAdViewError(AdEventType adType, ViewGroup container, String message);
}
