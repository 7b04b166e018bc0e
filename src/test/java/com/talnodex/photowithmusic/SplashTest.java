/*
 * Launches the app through AppDriver under Robolectric and checks that the screen it lands on is
 * SplashActivity, with the expected title and version text.
 */
package com.talnodex.photowithmusic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.talnodex.photowithmusic.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherOpensSplashWithTitleAndVersion() {
        Activity splash = AppDriver.launch();

        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(splash.getString(R.string.app_name),
                ((TextView) splash.findViewById(R.id.app_title)).getText().toString());
        // The version is compared with a fixed literal, so this assertion fails whenever the text
        // shown in app_version changes.
        assertEquals("v1.2.3", ((TextView) splash.findViewById(R.id.app_version)).getText().toString());
    }
}
