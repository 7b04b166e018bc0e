package unnamed;

/**
 * 广告事件回调.
 */
public class AdListener2 {

    public void onAdEvent(AdEventType adType) {

    }

    public void onAdError(AdEventType adType, String msg) {

    }
}
