package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the update check interval (ms) that home.json gives, next to PromoPrefs' time stamp.
 */
public class UpdateSettings {

    public static void setCheckInterval(Context context, int interval) {
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putInt("update_check_interval", interval)
                .apply();
    }
}
