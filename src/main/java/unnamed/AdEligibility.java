/*
 * Decides whether ads must be suppressed. isInvalid first applies the configuration checks, then
 * requires a network connection, and logs the first reason that fails when logging is on.
 */
package unnamed;

import android.content.Context;

/**
 * 是否允许显示广告
 */
public class AdEligibility {
    /**
     * 当前环境是否无效(不允许显示广告)
     *
     * @return 是否无效
     */
    public static boolean isInvalid(Context ctx) {
        if (isInvalidByConfig(ctx)) {
            return true;
        }
        // Reached only when the configuration allows ads, so a missing connection is the last
        // reason checked.
        if (!NetworkUtils.isConnected(ctx)) {
            if (Logger.isLoggingEnabled()) {
                Logger.logError("Invalid: No internet connection.");
            }
            return true;
        }
        return false;
    }

    /**
     * 检查配置
     */
    public static boolean isInvalidByConfig(Context context) {
        // Checks run in this order and stop at the first hit: AD_LIMIT set, then AD_RELEASE off,
        // then the app marked premium by PremiumChecker.
        if (AdConfig.AD_LIMIT) {
            if (Logger.isLoggingEnabled()) {
                Logger.logError("Invalid: AD_LIMIT is true.");
            }
            return true;
        }
        if (!AdConfig.AD_RELEASE) {
            if (Logger.isLoggingEnabled()) {
                Logger.logError("Invalid: AD_RELEASE is false.");
            }
            return true;
        }
        if (PremiumChecker.isPremium(context)) {
            if (Logger.isLoggingEnabled()) {
                Logger.logError("Invalid: The application has been upgraded.");
            }
            return true;
        }
        return false;
    }
}
