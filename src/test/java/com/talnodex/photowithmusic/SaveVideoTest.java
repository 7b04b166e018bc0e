/*
 * Runs the save path end to end with real media: it makes the photos and music with the machine's
 * ffmpeg, drives the main menu and editor to Save, then runs SaveVideoActivity and the
 * VideoMakerService it starts. The resulting MP4 is checked with ffprobe and with a single frame
 * grabbed by ffmpeg. Progress is read from VideoMakerService's static isExporting, isFinished and
 * getOutputPath, which waitFor polls for up to three minutes. startSave keeps the activity and
 * service controllers in fields for tearDown and the cancel test. saveFromEditor keeps the menu
 * and editor screens so the share test can check which of them are finishing.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.activity.ActivityMainMenu;
import com.talnodex.photowithmusic.activity.ActivityMyVideo;
import com.talnodex.photowithmusic.activity.ActivityShare;
import com.talnodex.photowithmusic.activity.SaveVideoActivity;
import com.talnodex.photowithmusic.activity.VideoMakerActivity;
import com.talnodex.photowithmusic.activity.VideoMakerService;

import unnamed.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Issue 8: Save from the editor (three photos of 1 s: red, green, blue) through SaveVideoActivity
 * and VideoMakerService to the MP4, checked with the machine's ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaveVideoTest {

    private Application app;
    /**
     * Paths in the order red, green, blue; they are handed to the editor as the picker's result.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    /**
     * Kept so tearDown can end the save screen's lifecycle.
     */
    private ActivityController<SaveVideoActivity> save;
    /**
     * Kept so the cancel test can send the service a second start command.
     */
    private ServiceController<VideoMakerService> service;
    private Activity menu;
    private Activity editor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each colour gives a file such as 0xFF0000.png in the app's files directory.
        for (String rgb : new String[]{"0xFF0000", "0x00FF00", "0x0000FF"}) {
            File photo = new File(app.getFilesDir(), rgb + ".png");
            // One 64x36 frame from ffmpeg's colour source; -y overwrites any file left from an
            // earlier run.
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=" + rgb + ":s=64x36", "-frames:v", "1", "-y", photo.getPath());
            photos.add(photo.getPath());
        }
    }

    @After
    public void tearDown() {
        // Leaves no screen registered on the EventBus for later tests.
        if (save != null) {
            // Stays null when a test fails before startSave, and then nothing is torn down.
            save.pause().stop().destroy();
        }
    }

    @Test
    public void savesWithMusicAndOpensShare() throws Exception {
        String mp3 = new File(app.getFilesDir(), "music.mp3").getPath();
        // A 7-second 440 Hz tone, long enough to outlast the video.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=7", "-y", mp3);
        Intent intent = saveFromEditor(mp3);
        // The editor passes the chosen music path on as KEY_FILE_PATH.
        assertEquals(mp3, intent.getStringExtra("KEY_FILE_PATH"));
        SaveVideoActivity activity = startSave(intent);

        // Back is refused while the frames are encoded.
        waitFor(VideoMakerService::isExporting);
        AppDriver.screenshot(activity, "save-video");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        waitFor(VideoMakerService::isFinished);
        String path = VideoMakerService.getOutputPath();
        // The name must be Video_ followed by 8 digits, an underscore, 6 digits and .mp4; the
        // assertion message shows the full path.
        assertTrue(path, new File(path).getName().matches("Video_\\d{8}_\\d{6}\\.mp4"));
        // The action bar title changes once the export has finished.
        assertEquals(app.getString(R.string.dialog_message_add_sound_to_video), activity.getSupportActionBar().getTitle());
        // 46 frames (0 to 45) at 15 a second, then the 7 s of music.
        assertEquals("video\naudio", probe(path, "", "codec_type"));
        // No KEY_INDEX gives 1280x720.
        assertEquals("h264,1280,720,15/1,46", probe(path, "v", "codec_name,width,height,r_frame_rate,nb_frames"));
        // Frame 46 / 2 = 23 is sampled, which must show the second photo, green.
        assertEquals(Color.GREEN, middleFrameColor(path, 46));

        // The result notification opens the user's videos.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals(ActivityMyVideo.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());

        // The OK button on the dialog shown after saving leads to the share screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppDriver.idle(0);
        Intent share = AppDriver.nextStarted();
        assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
        assertEquals(path, share.getStringExtra("path"));
        assertTrue(activity.isFinishing());

        // Home on the share screen only closes it: the main menu is below, the editor is gone.
        Activity shareScreen = AppDriver.start(share);
        shadowOf(shareScreen).clickMenuItem(R.id.menu_action_home);
        assertTrue(shareScreen.isFinishing());
        // Nothing new is started: Home only finishes the share screen.
        assertNull(AppDriver.nextStarted());
        assertTrue(editor.isFinishing());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void savesSilentVideoAtHeight480() throws Exception {
        // KEY_INDEX 480 picks a height of 480, and the width follows at 854.
        Intent intent = saveFromEditor(null).putExtra("KEY_INDEX", 480);
        startSave(intent);
        waitFor(VideoMakerService::isFinished);
        String path = VideoMakerService.getOutputPath();
        // With no music the file has only a video stream.
        assertEquals("video", probe(path, "", "codec_type"));
        assertEquals("h264,854,480,15/1,46", probe(path, "v", "codec_name,width,height,r_frame_rate,nb_frames"));
    }

    @Test
    public void cancelFromNotificationGoesBackToMenu() throws Exception {
        SaveVideoActivity activity = startSave(saveFromEditor(null));
        waitFor(VideoMakerService::isExporting);

        // The first action of the service's foreground notification is Cancel.
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.dialog_button_cancel), progress.actions[0].title);
        // Delivers the Cancel action's intent as a new start command with start id 2, after the 1
        // used in startSave.
        service.withIntent(shadowOf(progress.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        AppDriver.idle(0);

        assertTrue(activity.isFinishing());
        assertEquals(ActivityMainMenu.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // The service stops itself after a cancel.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The export thread stops at its next frame and makes no video.
        AppDriver.settle(1000);
        assertFalse(new File(StorageHelper.getStorageDir(app, ".video"), "temp_video.mp4").exists());
    }

    /**
     * From the launcher, the main menu's Video maker opens the editor on the photos; at 1 s a photo
     * and a fade, with the music if given; Save tapped.
     */
    private Intent saveFromEditor(String music) {
        // Granted before the menu starts so the storage paths behind the video maker entry run
        // with them held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        menu = AppDriver.launchToMainMenu();
        menu.findViewById(R.id.ll_video_maker).performClick();
        AppDriver.idle(0);
        // Skips the picker by answering its start with the three photo paths.
        shadowOf(menu).receiveResult(AppDriver.nextStarted(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("KEY_DATA_RESULT", photos));
        editor = AppDriver.follow();
        assertEquals(VideoMakerActivity.class, editor.getClass());
        RecyclerView tools = editor.findViewById(R.id.navigation_tool).findViewById(R.id.recycler_view);
        tap(tools, 8); // Duration
        ListView seconds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first entry in the duration list is 1 s.
        seconds.performItemClick(seconds.getChildAt(0), 0, 0);
        tap(tools, 4); // Transition
        tap(editor.findViewById(R.id.navigation_transition).findViewById(R.id.recycler_view), 8); // Fade
        if (music != null) {
            tap(tools, 5); // Music
            AppDriver.touch(editor.findViewById(R.id.layout_add_music));
            // The music picker's answer goes under the key "output" as a one-item list.
            shadowOf(editor).receiveResult(AppDriver.nextStarted(), Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(music))));
        }
        // clickMenuItem returns true only if the menu item was handled.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_action_done));
        // Done in the editor must start the save screen; its intent is returned for startSave.
        return AppDriver.nextStarted();
    }

    private static void tap(RecyclerView strip, int position) {
        // findViewHolderForAdapterPosition gives null for a position that isn't laid out, so the
        // strip is scrolled there and idled first.
        strip.scrollToPosition(position);
        AppDriver.idle(0);
        AppDriver.touch(strip.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Opens the save screen and runs the service it starts. */
    private SaveVideoActivity startSave(Intent intent) {
        // setup() runs create, start and resume, where the screen starts the service.
        save = Robolectric.buildActivity(SaveVideoActivity.class, intent).setup();
        Intent start = shadowOf(app).getNextStartedService();
        // Robolectric doesn't run started services by itself, so the service is built from the
        // recorded intent and given start id 1.
        service = Robolectric.buildService(VideoMakerService.class, start).create().startCommand(0, 1);
        return save.get();
    }

    /**
     * Polls up to 180 000 ms; the yield lets the export thread run, and the idle runs main-thread
     * work the service posts.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 180_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
            AppDriver.idle(20);
        }
    }

    /** One line per stream of the given type (all when empty) with the entries, comma separated. */
    private static String probe(String path, String type, String entries) throws Exception {
        // csv=p=0 prints one line per stream with only the values, comma separated; trim drops the
        // final newline, giving for example "video\naudio".
        return new String(run("ffprobe", "-v", "error", "-select_streams", type, "-show_entries", "stream=" + entries,
                "-of", "csv=p=0", path), StandardCharsets.US_ASCII).trim();
    }

    /** The colour of the middle frame, averaged down to one pixel and rounded to full channels. */
    private static int middleFrameColor(String path, int frames) throws Exception {
        // The comma in the select filter is escaped so ffmpeg doesn't read it as a filter
        // separator; area scaling to 1x1 averages the frame, and rgb24 raw output gives three
        // bytes on stdout.
        byte[] rgb = run("ffmpeg", "-v", "error", "-i", path, "-vf", "select=eq(n\\," + frames / 2 + "),scale=1:1:flags=area",
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // Each channel rounds to 0 or 255, so encoding noise doesn't break the match: 230 gives
        // 0.90, which rounds to 1 and becomes 255, while 20 becomes 0.
        return Color.rgb(Math.round((rgb[0] & 0xff) / 255f) * 255, Math.round((rgb[1] & 0xff) / 255f) * 255,
                Math.round((rgb[2] & 0xff) / 255f) * 255);
    }

    private static byte[] run(String... command) throws Exception {
        // stderr goes to the test's own output so ffmpeg's errors show up there.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out;
        try (InputStream in = process.getInputStream()) {
            // stdout is read fully before waitFor, so a full pipe can't block the process.
            out = in.readAllBytes();
        }
        // A nonzero exit fails the test, with the command shown in the message.
        assertEquals(Arrays.toString(command), 0, process.waitFor());
        return out;
    }
}
