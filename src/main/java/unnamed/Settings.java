package unnamed;

import android.content.Context;

/**
 * The settings handed to CleverAdActivity.a(Settings), read from the app's stored config.
 */
public class Settings {
    private final Context context;

    public Settings(Context context) {
        this.context = context;
    }

    public String getString(String key, String defValue) {
        return ConfigHelper.getString(context, key, defValue);
    }
}
