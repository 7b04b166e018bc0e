/*
 * Shows a short toast from either a resource id or a text, and catches every throwable so a
 * failing toast is not passed on to the caller. On API 25 the first show returns when the shared
 * counter is 0. In every other case, control reaches the second show.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(final Context context, final int resId) {
        int counter = StringUtils.counter;

        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                if (counter == 0) {
                    return;
                }
            }
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            System.gc();
        } catch (Throwable e) {
        }
    }

    public static void showToast(final Context context, final String text) {
        int counter = StringUtils.counter;

        try {
            // Branches on version and counter in the same way as the resource-id overload.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                if (counter == 0) {
                    return;
                }
            }
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            System.gc();
        } catch (Throwable e) {
        }
    }
}
