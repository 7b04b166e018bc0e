/*
 * Optional load callbacks with empty defaults; subclasses override only the events they need.
 */
package unnamed;

/**
 * 广告事件回调.
 */
public class AdListener2 {

    public void onAdLoaded(AdEventType adType) {

    }

    public void onAdError(AdEventType adType, String msg) {

    }
}
