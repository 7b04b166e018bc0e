package unnamed;

/**
 * 广告网络类型
 */
public enum AdEventType {
    NONE, ADM, FAN, DFP, MAD;

    public static boolean isValid(AdEventType type) {
        return type != null && type != NONE;
    }
}
