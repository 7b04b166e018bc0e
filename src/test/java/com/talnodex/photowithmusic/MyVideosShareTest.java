/*
 * Tests the My videos list and the share screen against two real MP4 files, which setUp writes
 * with ffmpeg into the app's video folder. Each file gets its own modification time, and its
 * length is registered with Robolectric's metadata retriever, so the list's order and durations
 * are fixed. The first test reaches My videos from the menu and then checks sorting, sharing,
 * deletion after a confirm dialog, opening the share screen for a result, and a reload after the
 * file disappears from outside the app. The second test builds the share screen directly and
 * checks playback, touch handling, sharing to an installed app, full screen, position restore on
 * recreate, the home item and a missing file.
 */
package com.talnodex.photowithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.activity.ActivityMainMenu;
import com.talnodex.photowithmusic.activity.ActivityMyVideo;
import com.talnodex.photowithmusic.activity.ActivityShare;
import com.universalvideoview.UniversalVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import unnamed.AppConfig;
import unnamed.StorageHelper;

/**
 * Issue 9: My videos and the share screen, over two MP4s made by the machine's ffmpeg in the
 * app's video folder; "newer" is the newest. They are kept under 1 KB: for larger files
 * StringUtils.formatByteSize needs the unit letters of its hidden string table, which is empty,
 * so the list fails to load (the tab shows its retry button).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyVideosShareTest {

    /**
     * These fields are set again in setUp before each test, so every test gets both files afresh.
     */
    private Application app;
    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same folder the app lists, so files written here are the ones My videos finds.
        File folder = StorageHelper.getExternalStorageDir(app, AppConfig.appFolder);
        // The second file is 100,000,000 ms later, so it sorts first; 70 s shows as "01:10" and 10
        // s as "00:10".
        older = makeVideo(new File(folder, "Video_older.mp4"), 10, 1_700_000_000_000L);
        newer = makeVideo(new File(folder, "Video_newer.mp4"), 70, 1_700_100_000_000L);
    }

    /** The device's decoder is Robolectric's, so it is told the length ffmpeg wrote. */
    private static File makeVideo(File file, int seconds, long modified) throws Exception {
        // The lavfi color source gives a 16×16 blue clip at 0.1 frames per second, one frame every
        // 10 s, which keeps each file small; the bitexact flags drop encoder-specific data so the
        // bytes repeat run to run, and -y overwrites an old file.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=blue:size=16x16:rate=0.1:duration=" + seconds, "-c:v", "mpeg4", "-fflags", "+bitexact",
                "-flags:v", "+bitexact", file.getPath())
                .inheritIO().start();
        // A non-zero exit code, for example when ffmpeg fails to write the file, fails setUp here.
        assertEquals(0, ffmpeg.waitFor());
        // Set after ffmpeg has finished writing, since writing the file would change its
        // modification time.
        file.setLastModified(modified);
        // The value is in milliseconds as a string, for example 70 s gives "70000".
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    @Test
    public void myVideosListsNewestFirstSharesDeletesAndOpensTheShareScreen() throws Exception {
        Activity menu = AppDriver.launchToMainMenu();
        menu.findViewById(R.id.ll_my_video).performClick();
        AppDriver.idle(0);
        Activity myVideos = AppDriver.follow();
        assertEquals(ActivityMyVideo.class, myVideos.getClass());
        RecyclerView list = waitForList(myVideos);
        // Formatted in the default locale, as the row shows it, from the newer file's time; the
        // info line is the byte length followed by " - " and this date.
        String day = " - " + new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(newer.lastModified()));
        assertEquals(Arrays.asList("Video_newer.mp4 01:10", "Video_older.mp4 00:10"), rows(list));
        assertEquals(newer.length() + day, text(list.getChildAt(0), R.id.text_info));
        AppDriver.screenshot(myVideos, "my-videos");

        // Row 0 is the newer file, so the shared stream must be its file URI.
        list.getChildAt(0).findViewById(R.id.buttonShare).performClick();
        Intent send = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Row 1 is the older file; deletion waits for the confirm dialog's positive button, and
        // the idle gives the removal time to finish.
        list.getChildAt(1).findViewById(R.id.buttonDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(500);
        assertFalse(older.exists());
        assertEquals(Arrays.asList("Video_newer.mp4 01:10"), rows(list));

        // Clicking a row opens the share screen with request code 1005 after a delay, hence the
        // long idle.
        list.getChildAt(0).performClick();
        AppDriver.idle(2000);
        ShadowActivity.IntentForResult share = shadowOf(myVideos).getNextStartedActivityForResult();
        assertEquals(1005, share.requestCode);
        assertEquals(ActivityShare.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(newer.getPath(), share.intent.getStringExtra("path"));

        // The last video is deleted outside the app: back in the window, the list is empty.
        assertTrue(newer.delete());
        // Regaining window focus makes the screen reload, so the deleted last file leaves an empty
        // list.
        myVideos.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        assertTrue(AppDriver.waitUntil(() -> list.getChildCount() == 0));
    }

    @Test
    public void shareScreenPlaysTheVideoAndSendsItToWhatsapp() throws Exception {
        // The messaging package gets a launcher activity so the share screen finds it installed;
        // no Twitter entry is added, which produces the toast below.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        // As SaveVideoActivity opens it after a save.
        Intent intent = new Intent(app, ActivityShare.class).putExtra("path", newer.getPath()).putExtra("clear_task", true);
        ActivityController<ActivityShare> controller = Robolectric.buildActivity(ActivityShare.class, intent).setup();
        AppDriver.idle(0);
        Activity share = controller.get();
        UniversalVideoView video = share.findViewById(R.id.videoView);
        assertTrue(video.isPlaying());
        assertEquals(newer.getPath(), shadowOf(video).getVideoPath());
        AppDriver.screenshot(share, "share");

        // A press that slides off the button before it lets go shares nothing.
        View whatsappButton = share.findViewById(R.id.ll_whatsapp);
        // The drag starts at (5, 5) inside the button and ends at (5, −80), above it.
        AppDriver.drag(whatsappButton, 5, 5, 5, -80);
        assertNull(AppDriver.nextStarted());

        AppDriver.touch(whatsappButton);
        Intent send = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));
        AppDriver.touch(share.findViewById(R.id.ll_twitter));
        assertEquals("Twitter is not installed", ShadowToast.getTextOfLatestToast());

        // The controller's full-screen button, then back leaves full screen only.
        ViewGroup bar = (ViewGroup) ((ViewGroup) share.findViewById(R.id.media_controller)).getChildAt(0);
        bar.getChildAt(2).performClick();
        // Full screen hides the bottom layout; back restores it without finishing the activity.
        assertEquals(View.GONE, share.findViewById(R.id.bottom_layout).getVisibility());
        AppDriver.idle(100);
        AppDriver.screenshot(share, "share-fullscreen");
        share.onBackPressed();
        assertEquals(View.VISIBLE, share.findViewById(R.id.bottom_layout).getVisibility());
        assertFalse(share.isFinishing());

        // After recreate the new view must resume at 1500 ms, so the position survives the
        // restart.
        video.seekTo(1500);
        share = controller.recreate().get();
        AppDriver.idle(0);
        assertEquals(1500, ((UniversalVideoView) share.findViewById(R.id.videoView)).getCurrentPosition());

        // The home item starts the main menu and finishes the share screen.
        shadowOf(share).clickMenuItem(R.id.menu_action_home);
        assertEquals(ActivityMainMenu.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertTrue(share.isFinishing());

        // A path with no file behind it makes the share screen finish as soon as it starts.
        Activity noFile = AppDriver.start(new Intent(app, ActivityShare.class).putExtra("path", older.getPath() + ".gone"));
        assertTrue(noFile.isFinishing());
    }

    /** Waits (in real time) for the tab's loading thread to show its list. */
    private static RecyclerView waitForList(Activity activity) {
        // The tab is the content view's first child, and its own first child becomes the
        // RecyclerView once loading ends.
        ViewGroup tab = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        AppDriver.waitUntil(() -> tab.getChildAt(0) instanceof RecyclerView);
        return (RecyclerView) tab.getChildAt(0);
    }

    /**
     * One string per row attached to the list: title, a space, then duration, as in
     * "Video_older.mp4 00:10".
     */
    private static ArrayList<String> rows(RecyclerView list) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.title) + " " + text(list.getChildAt(i), R.id.text_duration));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
