/*
 * Callback base for showing an ad. Only onDisplayResult must be overridden; readiness defaults to
 * true and the other events do nothing.
 */
package unnamed;

/**
 * 广告展示回调
 */
public abstract class AdDisplay {

    public boolean isReady() {
        return true;
    }

    public void onDisplayOpened(AdEventType adType) {
    }

    /**
     * 结果回调。
     */
    public abstract void onDisplayResult(AdEventType adType);

    public void onDisplayClicked(AdEventType adType) {
    }

    public void onDisplayError(AdEventType adType, String msg) {
    }
}
