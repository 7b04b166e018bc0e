/*
 * True once the view has had a layout since it was last attached.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewStateUtils {

    public static boolean isLaidOut(View view) {
        return ViewCompat.isLaidOut(view);
    }
}
