/*
 * Verbose and error logging with an empty tag, written only while AdConfig.LOG_ENABLED is true.
 */
package unnamed;

import android.util.Log;

/**
 * Log
 */
public class Logger {

    public static void logVerbose(String msg) {
        if (isLoggingEnabled()) {
            Log.v("", msg);
        }
    }

    /**
     * error log
     */
    public static void logError(String msg) {
        if (isLoggingEnabled()) {
            Log.e("", msg);
        }
    }

    /**
     * 是否允许打印Log
     */
    public static boolean isLoggingEnabled() {
        return AdConfig.LOG_ENABLED;
    }
}
