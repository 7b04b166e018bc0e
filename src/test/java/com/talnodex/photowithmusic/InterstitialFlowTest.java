/*
 * Checks that three user actions still open their next screens while going through the
 * interstitial ad manager: the menu's video maker item, the sort screen's done item and the OK
 * button of the saved-video dialog. The manager's static instance is cleared by reflection before
 * and after each test, so a non-null value shows that the action under test created it, and null
 * shows it was skipped. Ad logging is switched on so that each network's outcome lands in
 * Robolectric's log, which the tests search by substring. The last test stores the premium flag
 * first, and then no manager is created and no interstitial is logged.
 */
package com.talnodex.photowithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.talnodex.photowithmusic.activity.ActivityMainMenu;
import com.talnodex.photowithmusic.activity.ActivityPickImage;
import com.talnodex.photowithmusic.activity.ActivityShare;
import com.talnodex.photowithmusic.activity.ActivitySortPhoto;
import com.talnodex.photowithmusic.activity.SaveVideoActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AdConfig;
import unnamed.InterstitialManager;
import unnamed.StatusResult;

/**
 * Issue 11: the ad calls of the menu, the sort screen and the save screen go through
 * InterstitialManager, where no network fills, and their screens open; with premium they open
 * without it.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialFlowTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without these grants the video maker item shows a permission dialog and starts nothing,
        // so tapVideoMaker's assertion on the picker would fail.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Turned on so that the ad code writes the messages that logged() looks for; tearDown
        // turns it off again.
        AdConfig.LOG_ENABLED = true;
        // The singleton field is static, so the receiver passed to set is null; clearing it makes
        // every test start with no manager.
        managerField().set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        AdConfig.LOG_ENABLED = false;
        managerField().set(null, null);
    }

    /**
     * Looks up the private static field "instance" on each call and makes it accessible; both get
     * and set then use a null receiver.
     */
    private static Field managerField() throws Exception {
        Field field = InterstitialManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    private static Object manager() throws Exception {
        return managerField().get(null);
    }

    /**
     * Scans every captured log item and returns true on the first message that contains the text;
     * items with a null message are skipped, and an empty log gives false.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }

    private void tapVideoMaker(Activity menu) {
        menu.findViewById(R.id.ll_video_maker).performClick();
        // The next started activity must be the image picker, so this step passes with or without
        // ads as long as navigation goes on.
        assertEquals(ActivityPickImage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    private void tapSortDone() {
        // The sort screen gets two paths; tapping done must hand back the same list in the same
        // order with RESULT_OK and finish.
        Intent intent = new Intent(app, ActivitySortPhoto.class)
                .putStringArrayListExtra("KEY_FILE_PATH", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg")));
        Activity sort = AppDriver.start(intent);
        shadowOf(sort).clickMenuItem(R.id.menu_action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg"),
                shadowOf(sort).getResultIntent().getStringArrayListExtra("KEY_DATA_RESULT"));
        assertTrue(sort.isFinishing());
    }

    private void tapSavedDialogOk() throws Exception {
        // createNewFile returns false if the file is already there, so each test may call this
        // helper only once.
        File video = new File(app.getFilesDir(), "saved.mp4");
        assertTrue(video.createNewFile());
        Activity save = AppDriver.start(new Intent(app, SaveVideoActivity.class).putExtra("from_menu", true));
        // Posting this result on the default bus is what makes the save screen show the dialog
        // that the next line reads.
        EventBus.getDefault().post(new StatusResult(3, video.getPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK must start the share screen with the saved file's path as its "path" extra and finish
        // the save screen.
        Intent next = AppDriver.nextStarted();
        assertEquals(ActivityShare.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("path"));
        assertTrue(save.isFinishing());
    }

    @Test
    public void videoMakerLoadsTheNetworksOfTheSplashThenOpensThePicker() throws Exception {
        Activity menu = AppDriver.launchToMainMenu();
        // The splash's order ADM, FAN, MAD was tried: no id is configured and the own network never fills
        assertTrue(logged("ADM, Interstitial failed. msg: UnitID has not been configured"));
        assertTrue(logged("FAN, Interstitial failed. msg: PlacementID has not been configured"));
        assertTrue(logged("MAD, Interstitial failed. msg: no fill"));
        // DFP is not in the splash's order, so no message for it may appear.
        assertFalse(logged("DFP, Interstitial"));

        tapVideoMaker(menu);
        assertNotNull(manager());
    }

    @Test
    public void sortDoneReturnsThePhotosThroughTheManager() throws Exception {
        tapSortDone();
        assertNotNull(manager());
        assertTrue(logged("MAD, Interstitial failed. msg: no fill"));
    }

    @Test
    public void savedDialogOpensTheShareScreenThroughTheManager() throws Exception {
        tapSavedDialogOk();
        assertNotNull(manager());
    }

    @Test
    public void premiumOpensTheSameScreensWithoutTheManager() throws Exception {
        // Only this test sets premium, the way the upgrade would store it
        app.getSharedPreferences("ap_ads_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("key_ad_premium", true).commit();

        // The menu is started directly instead of through the splash, so nothing loads
        // interstitials before the three taps.
        Activity menu = AppDriver.start(new Intent(app, ActivityMainMenu.class));
        tapVideoMaker(menu);
        tapSortDone();
        tapSavedDialogOk();

        assertNull(manager());
        // The premium check logs this message in place of any network attempt, and the next
        // assertion rules out every "Interstitial" line.
        assertTrue(logged("Invalid: The application has been upgraded."));
        assertFalse(logged("Interstitial"));
    }
}
