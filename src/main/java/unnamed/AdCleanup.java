/*
 * Releases and destroys ad resources. The three release methods hand a container to AdRequests,
 * NativeAdCleaner and PublisherCleaner in a fixed set per method. destroyAll walks a list and
 * passes each element to destroyAd, which picks the destroy call from the element's runtime type
 * across the Facebook, Google Mobile Ads and NativeAdView classes.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.appsupport.madnetwork.widget.NativeAdView;

import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

/**
 * 广告资源清理
 */
public class AdCleanup {

    public static void releaseBanners(ViewGroup adContainer) {
        AdRequests.releaseBanners(adContainer);
    }

    /**
     * Native release adds the publisher cleaner. Unlike releaseAll, it does not call
     * NativeAdCleaner.
     */
    public static void releaseNatives(ViewGroup adContainer) {
        AdRequests.releaseNatives(adContainer);
        PublisherCleaner.releaseNatives(adContainer);
    }

    public static void releaseAll(ViewGroup adContainer) {
        AdRequests.releaseAll(adContainer);
        NativeAdCleaner.releaseAll(adContainer);
        PublisherCleaner.releaseAll(adContainer);
    }

    /**
     * 销毁广告.
     */
    public static void destroyAll(List<?> ads) {
        // An empty list, as judged by CollectionUtils, returns without touching anything.
        if (CollectionUtils.isEmpty(ads)) {
            return;
        }
        for (Object adObj : ads) {
            destroyAd(adObj);
        }
    }

    public static void destroyAd(Object adObj) {
        // Any Throwable from a destroy call is swallowed, so one failing ad does not stop
        // destroyAll from reaching the rest of the list.
        try {
            // A Facebook NativeAd is unregistered from its view before it is destroyed. Objects of
            // none of the listed types, null included, fall through every branch and are ignored.
            if (adObj instanceof NativeAd) {
                NativeAd ad = (NativeAd) adObj;
                ad.unregisterView();
                ad.destroy();
            } else if (adObj instanceof NativeBannerAd) {
                ((NativeBannerAd) adObj).destroy();
            } else if (adObj instanceof AdView) {
                ((AdView) adObj).destroy();
            } else if (adObj instanceof UnifiedNativeAd) {
                ((UnifiedNativeAd) adObj).destroy();
            } else if (adObj instanceof NativeContentAd) {
                ((NativeContentAd) adObj).destroy();
            } else if (adObj instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) adObj).destroy();
            } else if (adObj instanceof com.google.android.gms.ads.AdView) {
                ((com.google.android.gms.ads.AdView) adObj).destroy();
            } else if (adObj instanceof PublisherAdView) {
                ((PublisherAdView) adObj).destroy();
            } else if (adObj instanceof NativeAdView) {
                ((NativeAdView) adObj).destroy();
            }
        } catch (Throwable ignored) {
            //
        }
    }
}
