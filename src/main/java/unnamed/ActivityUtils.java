package unnamed;

import android.app.Activity;

/**
 * One check under the four names the screens call it by: true when the activity is gone,
 * finishing or destroyed, so no UI work should follow.
 */
public class ActivityUtils {

    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isFinished(Activity activity) {
        return isFinishingOrDestroyed(activity);
    }

    public static boolean isFinishing(Activity activity) {
        return isFinishingOrDestroyed(activity);
    }

    public static boolean isActivityFinished(Activity activity) {
        return isFinishingOrDestroyed(activity);
    }
}
