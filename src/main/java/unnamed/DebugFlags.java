/*
 * Holds one global, mutable switch that other helpers read and toggle while the app runs.
 */
package unnamed;

import android.annotation.SuppressLint;

@SuppressLint("ClickableViewAccessibility")
public class DebugFlags {

    public static boolean enabled = false;

}
