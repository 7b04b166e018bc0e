package com.talnodex.photowithmusic;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (the README's start command, not part of the test run): the
 * Application from the manifest, the launcher activity, then each activity that the app starts,
 * printing each screen with a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void run() throws Exception {
        Intent intent = AppDriver.launcherIntent();
        for (int step = 1; intent != null && step <= 10; step++) {
            Activity activity = AppDriver.start(intent);
            String name = activity.getClass().getSimpleName();
            System.out.println("Screen " + step + ": " + activity.getClass().getName() + " -> "
                    + AppDriver.screenshot(activity, step + "-" + name).getAbsolutePath());
            AppDriver.idle(Long.getLong("wait", 6000));
            intent = AppDriver.nextStarted();
        }
    }
}
