/*
 * Converts scale-independent pixels to pixels, using the display's density and font scaling.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

public class UnitConverter {

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
