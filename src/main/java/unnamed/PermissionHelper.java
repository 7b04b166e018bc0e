package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

/**
 * Helper for permission-related operations.
 *
 */
public class PermissionHelper {

    private static String buildPermissionKey(String[] permissions) {
        StringBuilder sb = new StringBuilder("");
        for (String permission : permissions) {
            sb.append(permission);
        }
        return StringUtils.hashString(sb.toString());
    }

    /**
     * Returns {@code false} only if no rationale should be shown for any of the given
     * permissions and they were requested before; otherwise {@code true}.
     */
    public static boolean canRequestPermissions(Activity context, String[] permissions) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
            try {
                for (String permission : permissions) {
                    result = ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
                    if (result) break;
                }
            } catch (Throwable t) {
                // keep the last result
            }
        }
        if (!result && wasRequested(context, permissions)) {
            return false;
        }
        return true;
    }

    /**
     * Checks if all given permissions are granted.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions.length < 1) return false;
            try {
                for (String permission : permissions) {
                    int result = ActivityCompat.checkSelfPermission(context, permission);
                    if (result != PackageManager.PERMISSION_GRANTED) return false;
                }
            } catch (Throwable t) {
                // a failing check does not deny the permissions
            }
        }
        return true;
    }

    /**
     * Marks the permissions request and returns the result of
     * {@link #allGranted(int[])}.  Meant to be called from the
     * {@link Activity#onRequestPermissionsResult(int,String[],int[])}
     * callback.
     */
    public static boolean handlePermissionResult(Context context, String[] permissions, int[] results) {
        markRequested(context, permissions);
        return allGranted(results);
    }

    /**
     * Returns {@code true} if all the results indicate that the corresponding
     * permission request is granted, and also if the array's length is not
     * less than 1.
     */
    public static boolean allGranted(int[] results) {
        if (results.length < 1) return false;
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Checks if the previous runtime permissions request with the given array
     * of {@code permissions} was already done.  Always returns {@code true}
     * on pre-M devices.
     */
    private static boolean wasRequested(Context context, String[] permissions) {
        boolean wasRequested = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            wasRequested = sp.contains(buildPermissionKey(permissions));
        }
        return wasRequested;
    }

    /**
     * Marks the permissions request with the given {@code permissions} array as
     * done.  Does nothing on pre-M devices.
     */
    private static void markRequested(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putInt(buildPermissionKey(permissions), 1).apply();
        }
    }

}
