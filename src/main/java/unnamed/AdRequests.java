package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * AdMob 请求与清理
 */
public class AdRequests {

    public static AdRequest build() {
        return new AdRequest.Builder().build();
    }

    public static String errorMessage(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                return "Error code " + errorCode;
        }
    }

    public static void releaseBanners(ViewGroup container) {
        release(container, AdView.class);
    }

    public static void releaseNatives(ViewGroup container) {
        release(container, UnifiedNativeAdView.class);
    }

    public static void releaseAll(ViewGroup container) {
        releaseBanners(container);
        releaseNatives(container);
    }

    /**
     * Destroys every view of the given type inside the container, at any depth.
     */
    static void release(ViewGroup container, Class<? extends View> type) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final View child = container.getChildAt(i);
            if (type.isInstance(child)) {
                if (child instanceof UnifiedNativeAdView) {
                    ((UnifiedNativeAdView) child).destroy();
                } else {
                    AdCleanup.destroyAd(child);
                }
            } else if (child instanceof ViewGroup) {
                release((ViewGroup) child, type);
            }
        }
    }
}
