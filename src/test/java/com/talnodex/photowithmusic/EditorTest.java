/*
 * Tests the editor screen opened with three 64×64 photos in red, green and blue, driving its tool
 * strip, panels, seek bar and preview through touches, and reading what the preview draws. setUp
 * writes the photos, starts VideoMakerActivity with their paths and settles; tapTool and tapRow
 * then reach any row by scrolling its list first. Other screens are not run: their started intents
 * are read with AppDriver.nextStarted, and their results are fed back with receiveResult. Most
 * checks compare a preview pixel with a plain colour or with the centre colour of an asset. The
 * frame count and the decor layers are also read from the shared BitmapSource instance.
 */
package com.talnodex.photowithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.activity.ActivityPickImage;
import com.talnodex.photowithmusic.activity.BackgroundMusicActivity;
import com.talnodex.photowithmusic.activity.SaveVideoActivity;
import com.talnodex.photowithmusic.activity.VideoMakerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.BitmapSource;
import unnamed.StorageHelper;
import unnamed.ZipUtil;

/**
 * Issue 5: the editor, opened as the main menu opens it with three square photos (red, green,
 * blue, 3 s each: 135 frames), its preview and its strips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorTest {

    private Application app;
    /**
     * The order is red, green, blue. The add-photo test compares this list with the picker's
     * KEY_FILE_PATH extra.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    private Activity editor;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        photos.add(photo("red", Color.RED));
        photos.add(photo("green", Color.GREEN));
        photos.add(photo("blue", Color.BLUE));
        editor = AppDriver.start(new Intent(app, VideoMakerActivity.class).putStringArrayListExtra("KEY_DATA_RESULT", photos));
        AppDriver.settle(500); // the strips' loader threads post their lists
    }

    /** Plays from the first photo through the transition into the second, then pauses. */
    @Test
    public void previewPlaysThroughTheTransition() throws IOException {
        Bitmap first = preview();
        assertEquals(Color.RED, centre(first));
        // 3 s at 15 frames a second is 45 frames per photo, and 3 × 45 = 135.
        assertEquals(135, seekBar().getMax());

        AppDriver.touch(editor.findViewById(R.id.btn_play));
        // Integer division gives 1000 / 15 = 66, and 66 × 52 = 3432 ms, about 52 frames. The
        // second photo starts at frame 45, and the assertion treats frames 45 to 59 as its
        // transition.
        AppDriver.idle(1000 / 15 * 52);
        int position = seekBar().getProgress();
        assertTrue("in the second photo's transition: " + position, position >= 45 && position < 60);
        Bitmap transition = preview();
        AppDriver.screenshot(editor, "editor-transition");

        // Another 66 × 20 = 1320 ms takes playback past frame 60, onto the plain green photo,
        // before the second touch pauses it.
        AppDriver.idle(1000 / 15 * 20);
        AppDriver.touch(editor.findViewById(R.id.btn_play));
        Bitmap second = preview();
        assertEquals(Color.GREEN, centre(second));
        assertFalse(transition.sameAs(first));
        assertFalse(transition.sameAs(second));
        position = seekBar().getProgress();
        // While paused, a further second of idling must leave the progress unchanged.
        AppDriver.idle(1000);
        assertEquals("paused", position, seekBar().getProgress());
    }

    /** A transition picked on its strip draws the move from the red photo to the green one. */
    @Test
    public void transitionStripSetsTheTransition() throws IOException {
        // Tool 4 is the transition strip (see tapTool's order).
        tapTool(4);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_transition).getVisibility());
        tapRow(editor.findViewById(R.id.navigation_transition), 2);
        // Frame 52 is seven frames into the transition that starts at frame 45.
        seekBar().setProgress(52);
        Bitmap circle = preview();
        assertEquals("the circle grows green in the middle", Color.GREEN, centre(circle));
        // This point is near the top of the preview and 190 px left of its centre, outside the
        // growing circle, so the red photo still shows there.
        assertEquals("red stays in the corner", Color.RED, circle.getPixel(circle.getWidth() / 2 - 190, 10));
        AppDriver.screenshot(editor, "editor-circle");
    }

    /** Tools switch the panel; the duration changes the frame count. */
    @Test
    public void toolStripSwitchesPanelsAndDuration() {
        int[] panels = {R.id.navigation_photo, R.id.navigation_background, R.id.navigation_theme,
                R.id.layout_effect, R.id.navigation_transition, R.id.layout_music};
        // Goes from the last tool down to the first; after each tap, only the panel at the tool's
        // index may be visible.
        for (int tool = panels.length - 1; tool >= 0; tool--) {
            tapTool(tool);
            for (int panel : panels) {
                assertEquals(panel == panels[tool], editor.findViewById(panel).getVisibility() == View.VISIBLE);
            }
        }
        // Tool 8 opens the duration list dialog. Item 4 must give 5 s a photo: 3 × 5 × 15 = 225
        // frames.
        tapTool(8);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 4, 4);
        AppDriver.idle(0);
        assertEquals("3 photos of 5 s at 15 frames a second", 225, seekBar().getMax());
        assertEquals(225, BitmapSource.getInstance().getFrameCount());
    }

    /** The add tile adds the picked photos; the edit action replaces one through the one-photo picker. */
    @Test
    public void photoStripAddsAndEditsPhotos() throws IOException {
        View strip = editor.findViewById(R.id.navigation_photo);
        // With three photos, row 3 is the add tile that opens the picker.
        tapRow(strip, 3);
        Intent add = AppDriver.nextStarted();
        assertEquals(ActivityPickImage.class.getName(), add.getComponent().getClassName());
        assertEquals(photos, add.getStringArrayListExtra("KEY_FILE_PATH"));
        String yellow = photo("yellow", Color.YELLOW);
        shadowOf(editor).receiveResult(add, Activity.RESULT_OK, picked(yellow));
        AppDriver.idle(0);
        // The four photos plus the add tile make five rows, and 4 × 45 = 180 frames.
        assertEquals(5, AppDriver.list(strip).getAdapter().getItemCount());
        assertEquals(4 * 45, seekBar().getMax());

        AppDriver.list(strip).scrollToPosition(1);
        AppDriver.idle(100);
        // The edit icon on row 1, the green photo, starts the one-photo picker.
        AppDriver.touch(AppDriver.list(strip).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_edit));
        Activity pick = AppDriver.follow();
        assertEquals(ActivityPickImage.class, pick.getClass());
        assertEquals("one-photo mode, with the camera", View.VISIBLE, pick.findViewById(R.id.action_camera).getVisibility());
        // The result is fed back against the picker's own intent, so the editor treats it as the
        // edit it started.
        shadowOf(editor).receiveResult(pick.getIntent(), Activity.RESULT_OK, picked(photo("cyan", Color.CYAN)));
        AppDriver.idle(0);

        tapRow(strip, 1);
        assertEquals(Color.CYAN, centre(preview()));
        // Yellow was appended after blue, so it is row 3; cyan replaced green at row 1.
        tapRow(strip, 3);
        assertEquals(Color.YELLOW, centre(preview()));
    }

    /** The random strips open one a frame, and start closed again when the transition is played again. */
    @Test
    public void rectTransitionStartsClosedWhenPlayedAgain() {
        tapTool(4);
        tapRow(editor.findViewById(R.id.navigation_transition), 11);
        seekBar().setProgress(45);
        // Samples red pixels at frame 45, the transition's first frame.
        int oneOpen = redPixels(preview());
        // Each step is drawn, so the transition runs through all its frames before the replay.
        for (int frame = 46; frame < 60; frame++) {
            seekBar().setProgress(frame);
            preview();
        }
        seekBar().setProgress(45);
        preview();
        seekBar().setProgress(46);
        int replay = redPixels(preview());
        // If the strips opened in the first pass had stayed open, frame 46 on the replay would
        // show far less red than frame 45 did.
        assertTrue("two of 15 strips open: " + replay + " of " + oneOpen, replay > oneOpen / 2);
    }

    /** An effect's zip may hold files in a folder that has no entry of its own. */
    @Test
    public void unzipMakesTheFoldersOfItsFiles() throws IOException {
        File zip = new File(app.getCacheDir(), "nested.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip has only a file entry under frames/, with no entry for the folder itself, so
            // unzip has to create the folder.
            out.putNextEntry(new ZipEntry("frames/1.png"));
            out.write(new byte[]{1, 2, 3});
        }
        File dir = new File(app.getCacheDir(), "nested");
        assertTrue(ZipUtil.unzip(zip, dir));
        // The three bytes written above must come out as a three-byte file.
        assertEquals(3, new File(dir, "frames/1.png").length());
    }

    /** Background colour, filter, theme and effect each change what the preview draws. */
    @Test
    public void stripsChangeWhatIsDrawn() throws IOException {
        tapTool(1);
        // Row 9 of the background strip is yellow. The point (20, 200) lies beside the photo,
        // where the background shows.
        tapRow(editor.findViewById(R.id.navigation_background), 9);
        assertEquals(Color.YELLOW, preview().getPixel(20, 200));

        tapTool(3);
        // Tool 3 also shows the filter strip. Its row 1 tints the photo to the filter asset's
        // centre colour.
        tapRow(editor.findViewById(R.id.navigation_filter), 1);
        assertEquals(colourOf("filter/1.png"), centre(preview()));
        tapTool(2);
        tapRow(editor.findViewById(R.id.navigation_theme), 2);
        assertEquals(colourOf("theme/2.png"), centre(preview()));

        tapTool(3);
        assertEquals("none, sparkle and bubble", 3, AppDriver.list(editor.findViewById(R.id.navigation_effect)).getAdapter().getItemCount());
        tapRow(editor.findViewById(R.id.navigation_effect), 1);
        // Picking sparkle unpacks it into the ".effect" storage folder; three entries are expected
        // there.
        File sparkle = new File(StorageHelper.getStorageDir(app, ".effect"), "sparkle");
        assertEquals("unpacked", 3, sparkle.list().length);
        int frame0 = centre(preview());
        // Moving one frame on must change the centre pixel, because each frame draws the effect's
        // next picture.
        seekBar().setProgress(1);
        assertNotEquals("the effect plays one picture a frame", frame0, centre(preview()));
        AppDriver.screenshot(editor, "editor-effect");

        // Row 0 of the effect, filter and theme strips clears each one, so the centre shows the
        // plain red photo again.
        tapRow(editor.findViewById(R.id.navigation_effect), 0);
        tapRow(editor.findViewById(R.id.navigation_filter), 0);
        tapTool(2);
        tapRow(editor.findViewById(R.id.navigation_theme), 0);
        assertEquals("all removed", Color.RED, centre(preview()));
    }

    /** A sticker lands on the preview, can be moved and removed. */
    @Test
    public void decorLayersAreShownMovedAndRemoved() throws IOException {
        // Tool 6 starts the sticker picker; its result is built by hand with tab index 1.
        tapTool(6);
        Intent stickers = AppDriver.nextStarted();
        String sticker = "file:///android_asset/sticker/shapes/1.png";
        shadowOf(editor).receiveResult(stickers, Activity.RESULT_OK,
                new Intent().putExtra("KEY_DATA_RESULT", sticker).putExtra("KEY_INDEX", 1));
        AppDriver.idle(0);
        assertEquals(1, BitmapSource.getInstance().getDecors().size());
        assertEquals(colourOf("sticker/shapes/1.png"), centre(preview()));
        AppDriver.screenshot(editor, "editor-sticker");

        View decor = editor.findViewById(R.id.decor_view);
        // Moves the layer from x 360 to x 600 on the same row.
        AppDriver.drag(decor, 360, 200, 600, 200);
        assertEquals("moved off the middle", Color.RED, centre(preview()));
        assertEquals(colourOf("sticker/shapes/1.png"), preview().getPixel(600, 200));
        tapTool(6);
        // Reopening the sticker picker passes back the tab index from the last result.
        assertEquals("the sticker tab is kept", 1, AppDriver.nextStarted().getIntExtra("KEY_INDEX", 0));

        // The delete handle sits on the top left corner of the selected layer.
        int half = (int) BitmapSource.getInstance().getDecors().get(0).getWidth() / 2;
        // A drag of zero length onto that corner works as a tap on the delete handle.
        AppDriver.drag(decor, 600 - half, 200 - half, 600 - half, 200 - half);
        assertTrue(BitmapSource.getInstance().getDecors().isEmpty());
        assertEquals("the black background again", Color.BLACK, preview().getPixel(600, 200));
    }

    /** Save hands the music from the music panel and the height to SaveVideoActivity. */
    @Test
    public void saveStartsSavingWithMusicAndHeight() throws IOException {
        // Saving without any music sends no KEY_FILE_PATH. KEY_INDEX carries the height, 720.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_action_done));
        Intent save = AppDriver.nextStarted();
        assertEquals(SaveVideoActivity.class.getName(), save.getComponent().getClassName());
        assertNull(save.getStringExtra("KEY_FILE_PATH"));
        assertEquals(720, save.getIntExtra("KEY_INDEX", 0));

        tapTool(5);
        AppDriver.touch(editor.findViewById(R.id.layout_add_music));
        Intent music = AppDriver.nextStarted();
        assertEquals(BackgroundMusicActivity.class.getName(), music.getComponent().getClassName());
        // The music screen is given the video length: 3 photos × 3 s = 9000 ms.
        assertEquals(9000, music.getLongExtra("duration_ms", 0));
        File song = new File(app.getFilesDir(), "song.mp3");
        // An empty file is enough, since only its path is passed on to the save screen.
        new FileOutputStream(song).close();
        shadowOf(editor).receiveResult(music, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("output", new ArrayList<>(Arrays.asList(song.getPath()))));
        AppDriver.idle(0);

        assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_action_done));
        save = AppDriver.nextStarted();
        assertEquals(song.getPath(), save.getStringExtra("KEY_FILE_PATH"));
        assertEquals(720, save.getIntExtra("KEY_INDEX", 0));
    }

    /**
     * Writes a 64×64 PNG of one colour into the app's files directory and returns its path.
     */
    private String photo(String name, int color) throws IOException {
        File file = new File(app.getFilesDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** ActivityPickImage's result. */
    private static Intent picked(String path) {
        return new Intent().putStringArrayListExtra("KEY_DATA_RESULT", new ArrayList<>(Arrays.asList(path)));
    }

    /** The colour in the middle of an asset picture. */
    private int colourOf(String asset) throws IOException {
        try (InputStream in = app.getAssets().open(asset)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    /**
     * Draws only preview_video itself. Layers drawn by other views are left out unless this view
     * draws them.
     */
    private Bitmap preview() {
        View view = editor.findViewById(R.id.preview_video);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Samples every 8th pixel in each direction and counts only exact Color.RED, so blended pixels
     * are not counted.
     */
    private static int redPixels(Bitmap bitmap) {
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 8) {
            for (int y = 0; y < bitmap.getHeight(); y += 8) {
                red += bitmap.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        return red;
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private SeekBar seekBar() {
        return editor.findViewById(R.id.seek_bar);
    }

    /** Tools in strip order: photo, background, theme, effect, transition, music, sticker, text, duration. */
    private void tapTool(int position) {
        tapRow(editor.findViewById(R.id.navigation_tool), position);
    }

    /** Scrolls the strip's list to the row and taps it. */
    private static void tapRow(View strip, int position) {
        RecyclerView list = AppDriver.list(strip);
        // Scrolling and then idling lays out the row; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        list.scrollToPosition(position);
        AppDriver.idle(100);
        AppDriver.touch(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
