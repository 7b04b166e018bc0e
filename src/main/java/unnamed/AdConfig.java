package unnamed;

/**
 * 广告配置. No ad unit or placement id is known, so no ad network is asked.
 */
public class AdConfig {
    public static boolean adsEnabled = true;
    public static boolean AD_LIMIT = false;
    public static boolean AD_RELEASE = true;
    public static boolean LOG_ENABLED = false;

    public static String admobUnitId = null;
    public static String fanPlacementId = null;
    public static String dfpUnitId = null;

    public static long minIntervalMillis = 30000L;
    public static int maxClicksPerDay = 3;
    public static int MAX_DISPLAY_COUNT = 1;
    public static int backAdLevel = 0;
    public static int offset = 0;
    public static String privacyUrl = null;
}
