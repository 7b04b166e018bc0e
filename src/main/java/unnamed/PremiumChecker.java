/*
 * Reports whether the app was upgraded to remove ads, by reading a boolean flag from its own
 * preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 检查当前应用是否已升级(去广告)
 */
public class PremiumChecker {

    private static SharedPreferences getPreferences(Context context) {
        try {
            return context != null ? context.getSharedPreferences("ap_ads_preferences",
                    Context.MODE_PRIVATE) : null;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * 判断应用是否已升级(去广告).
     */
    public static boolean isPremium(Context ctx) {
        try {
            SharedPreferences sp = getPreferences(ctx);
            // A null context, a missing key or any error all count as not premium.
            return sp != null && sp.getBoolean("key_ad_premium", false);
        } catch (Throwable tr) {
            tr.printStackTrace();
            return false;
        }
    }
}
