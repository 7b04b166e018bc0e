/*
 * Runs the music flows end to end under Robolectric, driving the screens with AppDriver and
 * checking the result intents that pass between them. setUp grants storage access and installs a
 * MediaStore provider. It also records every MediaPlayer the app creates and makes two real tracks
 * with the host's ffmpeg. Each track is registered with MediaStore and with Robolectric's
 * retriever and player shadows, so every layer reports the same duration. The helpers need ffmpeg
 * and ffprobe on the host, and FFmpeg runs started by the app are awaited as child processes of
 * the test JVM.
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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talnodex.photowithmusic.activity.BackgroundMusicActivity;
import com.talnodex.photowithmusic.activity.ChooseFileActivity;
import com.talnodex.photowithmusic.activity.CustomOptionPickerActivity;
import com.talnodex.photowithmusic.activity.SaveVideoActivity;
import com.talnodex.photowithmusic.activity.VideoMakerActivity;
import com.talnodex.photowithmusic.widget.TrimView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 7: background music picked, trimmed and played in the editor. Two 20 s tracks made with
 * the machine's ffmpeg sit in Music/ and in MediaStore: track.mp3 (the newest) and voice.wav.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundMusicTest {

    private Application app;
    private String mp3;
    private String wav;
    /**
     * Holds the players in creation order, and the tests take the last one as the player of the
     * newest track.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Queries and inserts on the MediaStore authority go to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        wav = addTrack(new File(music, "voice.wav"), 1000);
        // DATE_ADDED 1000 for the wav and then 2000 for the mp3 is what makes the mp3 the newer
        // track.
        mp3 = addTrack(new File(music, "track.mp3"), 2000);
    }

    /** A 20 s tone from the machine's ffmpeg, registered in MediaStore as the media scanner would. */
    private String addTrack(File file, long addedSec) throws Exception {
        file.getParentFile().mkdirs();
        // With -y an existing file is overwritten, and ffmpeg chooses the format from the
        // extension.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=20", "-y", file.getPath());
        // The duration is measured, not assumed to be 20000, and this one value feeds MediaStore
        // and both shadows.
        int ms = durationMs(file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DATE_ADDED, addedSec);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DURATION, ms);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Robolectric's retriever and player only answer for data sources registered like this.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file.getAbsolutePath();
    }

    /** The editor's music panel: add the mp3 left whole, play it from the preview's position, save, clear. */
    @Test
    public void editorPlaysAndSavesTheTrackPickedWhole() throws IOException {
        Activity editor = openMusicPanel();
        AppDriver.touch(editor.findViewById(R.id.layout_add_music));

        Intent start = AppDriver.nextStarted();
        // Seven photos make 21 s in the editor, which passes the duration as 21000 ms.
        assertEquals(21000, start.getLongExtra("duration_ms", 0));
        Activity picker = AppDriver.start(start);
        // The list page builds its rows with StringUtils.formatByteSize, whose unit text is hidden
        // (empty): no track can be listed, and the page offers Retry.
        View retry = picker.findViewById(R.id.mp_button_retry);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        AppDriver.screenshot(picker, "music-picker");
        pickOtherFile(picker, mp3);
        DialogFragment trim = trimDialog(picker);
        assertEquals("track.mp3", text(trim.getView(), R.id.trim_title));
        assertEquals("00:00 - 00:20", text(trim.getView(), R.id.trim_range));
        // performClick skips touch handling, and the idle lets the confirm run through to
        // finishing.
        trim.getView().findViewById(R.id.trim_confirm).performClick();
        AppDriver.idle(0);
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(mp3), shadowOf(picker).getResultIntent().getStringArrayListExtra("output"));

        // The result intent is parcelled, so the editor gets copies, just as between real
        // activities.
        AppDriver.returnResult(editor, picker);
        RecyclerView tracks = editor.findViewById(R.id.navigation_music).findViewById(R.id.recycler_view);
        waitUntil(() -> tracks.getChildCount() == 1);
        assertEquals("track.mp3", text(tracks.getChildAt(0), R.id.music_title));
        assertEquals("[1/5]", text(editor.findViewById(R.id.navigation_music), R.id.text_badge));
        AppDriver.screenshot(editor, "music-panel");

        // Playing starts the track at the preview's position, 6 s in; pausing the preview pauses it.
        ((SeekBar) editor.findViewById(R.id.seek_bar)).setProgress(90);
        // The player is taken before play; the last one created holds the mp3.
        MediaPlayer player = players.get(players.size() - 1);
        editor.findViewById(R.id.btn_play).performClick();
        AppDriver.idle(0);
        assertTrue(player.isPlaying());
        // The check is at least 6 s, not exactly 6 s, to allow for any time the player has run
        // since it started.
        assertTrue(player.getCurrentPosition() >= 6000);
        editor.findViewById(R.id.btn_play).performClick();
        assertFalse(player.isPlaying());

        // A second track is now in use; removing it leaves the first to be saved.
        AppDriver.touch(editor.findViewById(R.id.layout_add_music));
        // The picker's answer is faked here instead of running it again, and it returns the wav as
        // a second track.
        shadowOf(editor).receiveResult(AppDriver.nextStarted(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(wav))));
        waitUntil(() -> tracks.getChildCount() == 2);
        // Row 1 is the wav, so closing it leaves the mp3 alone.
        tracks.getChildAt(1).findViewById(R.id.image_close).performClick();
        AppDriver.idle(0);
        assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_action_done));
        Intent save = AppDriver.nextStarted();
        assertEquals(SaveVideoActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(mp3, save.getStringExtra("KEY_FILE_PATH"));
    }

    /**
     * "Other file…" lists MediaStore's audio and video, the wav is trimmed to 5-12 s and handed to
     * FFmpeg for conversion. The -ss/-to times come from TimeFormatter, whose format strings are
     * hidden (empty): only the tenths are left, "-ss 0 -to 0", and FFmpeg refuses the command:
     * nothing is written, the wait dialog closes and the untouched wav comes back.
     */
    @Test
    public void otherFileWavGoesToFfmpegInItsRange() throws Exception {
        // The picker is started directly, with the same 21 s the editor would pass.
        Activity picker = AppDriver.start(new Intent(app, BackgroundMusicActivity.class).putExtra("duration_ms", 21000L));
        pickOtherFile(picker, wav);

        DialogFragment trim = trimDialog(picker);
        assertEquals("voice.wav", text(trim.getView(), R.id.trim_title));
        TrimView range = trim.getView().findViewById(R.id.trim_view);
        // A held handle shows its time centred above it.
        long down = SystemClock.uptimeMillis();
        // A touch at x equal to half the height lands on the middle of the start handle (see
        // drag).
        range.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, range.getHeight() / 2f, 1, 0));
        AppDriver.idle(0);
        // The tooltip is the newest window, so it is last in the global list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View tooltip = windows.get(windows.size() - 1);
        int[] handle = new int[2];
        range.getLocationInWindow(handle);
        float centre = ((WindowManager.LayoutParams) tooltip.getLayoutParams()).x + tooltip.getWidth() / 2f;
        // The check allows one pixel for rounding in the tooltip's position.
        assertEquals(handle[0] + range.getHeight() / 2, centre, 1);
        // The finger lifts without moving, so the drags below start fresh.
        range.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, range.getHeight() / 2f, 1, 0));
        drag(range, true, 5);
        drag(range, false, 12);
        // The label cuts to whole seconds, so it reads exactly even when a drag lands a fraction
        // off.
        assertEquals("00:05 - 00:12", text(trim.getView(), R.id.trim_range));
        trim.getView().findViewById(R.id.trim_confirm).performClick();

        // A conversion offers Cancel while FFmpeg runs (its result waits for the main looper).
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        View cancel = ((ProgressDialog) wait).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        waitForFfmpeg();
        // This is where a finished conversion would be, and it must stay absent.
        File out = new File(app.getCacheDir(), ".audio/voice.wav.mp3");
        assertFalse(out.exists());
        assertFalse(wait.isShowing());
        waitUntil(picker::isFinishing);
        assertEquals(Arrays.asList(wav), shadowOf(picker).getResultIntent().getStringArrayListExtra("output"));
    }

    /**
     * ChooseFileActivity: the media-store tab lists only mp3s, the storage tab browses folders and
     * Back walks up; a tap plays the mp3, and confirming 3-8 s runs FFmpeg's trim. As above, FFmpeg
     * refuses "-ss 0 -to 0", so the untouched mp3 comes back.
     */
    @Test
    public void chooseFileBrowsesAndReturnsThePickedMp3() throws Exception {
        // The storage tab starts in the external storage folder, which StorageHelper finds through a
        // hidden string: without it, the cache folder.
        File songs = new File(app.getCacheDir(), "Songs");
        songs.mkdirs();
        // A copy in its own folder gives the storage tab a folder to enter and a file to find
        // inside it.
        Files.copy(new File(mp3).toPath(), new File(songs, "copy.mp3").toPath());

        Activity editor = openMusicPanel();
        AppDriver.touch(editor.findViewById(R.id.btn_add_sound));
        Activity choose = AppDriver.follow();
        assertEquals(ChooseFileActivity.class, choose.getClass());
        ViewPager pager = choose.findViewById(R.id.view_pager);
        View mediaStoreTab = pager.getChildAt(0);
        // Each tab fills its list asynchronously, so every step below waits for the rows.
        waitUntil(() -> mediaStoreTab.findViewById(R.id.recycler_view) != null);
        RecyclerView mediaStore = mediaStoreTab.findViewById(R.id.recycler_view);
        waitUntil(() -> mediaStore.getChildCount() == 1);
        assertEquals("track.mp3", ((TextView) mediaStore.getChildAt(0)).getText().toString());

        pager.setCurrentItem(1);
        AppDriver.idle(0);
        View storageTab = pager.getChildAt(1);
        waitUntil(() -> storageTab.findViewById(R.id.recycler_view) != null);
        RecyclerView storage = storageTab.findViewById(R.id.recycler_view);
        // Folders are listed with a trailing slash.
        waitUntil(() -> rowWithText(storage, "Songs/") != null);
        rowWithText(storage, "Songs/").performClick();
        waitUntil(() -> rowWithText(storage, "copy.mp3") != null);
        // Inside a folder, the first row leads up to the parent.
        assertEquals("..", ((TextView) storage.getChildAt(0)).getText().toString());
        AppDriver.screenshot(choose, "choose-file-storage");
        // Back goes up one folder instead of finishing the activity.
        choose.onBackPressed();
        waitUntil(() -> rowWithText(storage, "Songs/") != null);
        assertFalse(choose.isFinishing());

        pager.setCurrentItem(0);
        AppDriver.idle(0);
        mediaStore.getChildAt(0).performClick();
        // One second of looper time lets the tap start playback and open the dialog.
        AppDriver.idle(1000);
        DialogFragment trim = trimDialog(choose);
        assertEquals("00:00 - 00:20", text(trim.getView(), R.id.trim_range));
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        TrimView range = trim.getView().findViewById(R.id.trim_view);
        drag(range, true, 3);
        drag(range, false, 8);
        trim.getView().findViewById(R.id.trim_confirm).performClick();
        // Confirming stops the preview player.
        assertFalse(player.isPlaying());

        waitForFfmpeg();
        waitUntil(choose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // This screen returns a single path under KEY_FILE_PATH, not a list under output.
        assertEquals(mp3, shadowOf(choose).getResultIntent().getStringExtra("KEY_FILE_PATH"));
        AppDriver.returnResult(editor, choose);
        RecyclerView tracks = editor.findViewById(R.id.navigation_music).findViewById(R.id.recycler_view);
        waitUntil(() -> tracks.getChildCount() == 1);
        assertEquals("track.mp3", text(tracks.getChildAt(0), R.id.music_title));

        // With its only track removed, the video is saved without music.
        tracks.getChildAt(0).findViewById(R.id.image_close).performClick();
        AppDriver.idle(0);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_music).findViewById(R.id.text_hint).getVisibility());
        assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_action_done));
        // The extra is absent, which is how the save screen is told there is no music.
        assertNull(AppDriver.nextStarted().getStringExtra("KEY_FILE_PATH"));
    }

    /** The editor with seven photos (21 s), its music panel open. */
    private Activity openMusicPanel() throws IOException {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            File photo = new File(app.getFilesDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Any valid PNG serves here, and the size is kept small.
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(photo.getPath());
        }
        Activity editor = AppDriver.start(new Intent(app, VideoMakerActivity.class)
                .putStringArrayListExtra("KEY_DATA_RESULT", photos));
        RecyclerView tools = editor.findViewById(R.id.navigation_tool).findViewById(R.id.recycler_view);
        // Scrolling brings the music tool among the laid-out children, the only ones rowWithText
        // searches.
        tools.scrollToPosition(5);
        AppDriver.idle(0);
        AppDriver.touch(rowWithText(tools, editor.getString(R.string.navigation_text_music)));
        return editor;
    }

    /** "Other file…" lists MediaStore's audio and video; tapping one hands it back to the picker. */
    private static void pickOtherFile(Activity picker, String path) {
        picker.findViewById(R.id.mp_button_other_file).performClick();
        Intent other = AppDriver.nextStarted();
        assertEquals(CustomOptionPickerActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(3, other.getIntExtra("MEDIA_TYPES", 0));
        Activity files = AppDriver.start(other);
        ListView list = (ListView) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        // The row order is not relied on: row 0 is taken only if it holds the wanted path.
        int position = list.getAdapter().getItem(0).equals(path) ? 0 : 1;
        list.performItemClick(null, position, position);
        assertTrue(files.isFinishing());
        AppDriver.returnResult(picker, files);
    }

    private static DialogFragment trimDialog(Activity activity) {
        AppDriver.idle(0);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("dialog-trim");
        // The check fails if no fragment has the tag or its dialog is not showing.
        assertTrue(dialog != null && dialog.getDialog().isShowing());
        return dialog;
    }

    /** Drags the start or end handle of the range to the given second. */
    private static void drag(TrimView view, boolean startHandle, float seconds) {
        // The handle picture is as wide as the view is high.
        int handleWidth = view.getHeight();
        // The usable track is the width minus two handles. For example, width 600 and height 60
        // give a usable 480, and the start handle dragged to 5 of 20 s goes to 5/20 * 480 + 30 =
        // 150.
        float usable = view.getWidth() - 2f * handleWidth;
        float from = startHandle ? handleWidth / 2f : view.getWidth() - handleWidth / 2f;
        // The end handle's centre sits one and a half handles past its time point, because the
        // start handle's full width comes first; 12 of 20 s in the example above gives 288 + 90 =
        // 378.
        float to = startHandle ? seconds / view.getDuration() * usable + handleWidth / 2f
                : seconds / view.getDuration() * usable + handleWidth * 1.5f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, to, y, 0));
        AppDriver.idle(0);
    }

    private static void waitForFfmpeg() {
        // A first wait lets the app start the ffmpeg process before any live child processes are
        // checked for.
        AppDriver.settle(300);
        waitUntil(() -> ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));
        // This delivers FFmpeg's result, which is posted to the main looper.
        AppDriver.idle(100);
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) {
        // The test fails here instead of going on after 20 s.
        assertTrue(AppDriver.waitUntil(condition));
    }

    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is either a bare TextView or holds one with the id title.
            View title = row instanceof TextView ? row : row.findViewById(R.id.title);
            // Only laid-out children are searched, so rows scrolled off screen are not found.
            if (title != null && text.equals(((TextView) title).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int durationMs(File file) throws Exception {
        // ffprobe prints seconds, which are scaled to ms and rounded; for example, 20.0245 gives
        // 20025.
        return Math.round(Float.parseFloat(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).trim()) * 1000);
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into the output, so a failure's messages show up in the assertion.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (InputStream in = process.getInputStream()) {
            // All the output is read before waitFor, so a full pipe cannot stall the process.
            String output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The output is the assertion's message, shown when the exit code is not 0.
            assertEquals(output, 0, process.waitFor());
            return output;
        }
    }
}
