/*
 * Releases the Facebook AdView instances inside a container through AdRequests.release.
 */
package unnamed;

import android.view.ViewGroup;

import com.facebook.ads.AdView;

/**
 * Facebook 广告清理
 */
public class NativeAdCleaner {

    public static void releaseAll(ViewGroup container) {
        AdRequests.release(container, AdView.class);
    }
}
