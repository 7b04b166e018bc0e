package unnamed;

import android.app.Activity;

/**
 * True when the activity is gone, finishing or destroyed, so no UI work should follow.
 */
public class ActivityUtils {

    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
