/*
 * Stores and reads one timestamp as a long in the app's default shared preferences. A null context
 * makes the write do nothing.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class PromoPrefs {

    /**
     * A null context returns defaultTime without reading preferences. Both methods use the key
     * "promo_app_ttl".
     */
    public static long getLastShownTime(Context context, long defaultTime) {
        if (context != null) {
            return PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getLong("promo_app_ttl", defaultTime);
        }
        return defaultTime;
    }

    public static void setLastShownTime(Context context, long time) {
        if (context != null) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("promo_app_ttl", time)
                    .apply();
        }
    }
}
