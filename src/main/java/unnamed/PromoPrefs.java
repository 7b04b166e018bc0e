package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class PromoPrefs {

    /**
     * A null context returns dflt without reading preferences. Both methods use the key
     * "promo_app_ttl".
     */
    public static long getPromoAppTtl(Context context, long dflt) {
        if (context != null) {
            return PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getLong("promo_app_ttl", dflt);
        }
        return dflt;
    }

    /**
     * A null context skips the write. apply() changes memory at once and writes to disk in the
     * background.
     */
    public static void setPromoAppTtl(Context context, long ttl) {
        if (context != null) {
            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("promo_app_ttl", ttl)
                    .apply();
        }
    }
}
