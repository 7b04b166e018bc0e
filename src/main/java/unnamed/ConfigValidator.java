package unnamed;

import android.text.TextUtils;

public class ConfigValidator {

    /**
     * An ad unit or placement id counts as configured when it is not blank.
     */
    public static boolean isConfigured(String id) {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(id.trim());
    }
}
