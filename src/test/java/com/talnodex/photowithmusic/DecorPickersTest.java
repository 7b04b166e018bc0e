/*
 * Drives the editor's text, sticker, background and frame pickers under Robolectric with native
 * graphics, and checks both each picker's result intent and what the editor's preview draws once
 * that result is handed back. setUp writes one 64×64 green PNG and starts VideoMakerActivity with
 * its path, so every test starts from an editor holding a single photo. A test reaches a picker by
 * tapping the editor's tool icon and following the activity it starts, and acts on it with real
 * touch events. AppDriver.returnResult then delivers the picker's result to the editor, and pixel
 * checks read the preview as the window draws it. settle is called after each screen opens and
 * before anything is read from it.
 */
package com.talnodex.photowithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talnodex.photowithmusic.activity.ActivityBackground;
import com.talnodex.photowithmusic.activity.ActivityPhotoFrame;
import com.talnodex.photowithmusic.activity.ActivitySticker;
import com.talnodex.photowithmusic.activity.ActivityTextEditor;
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

import unnamed.BitmapSource;
import unnamed.TextLayer;

/**
 * Issue 6: the text, sticker, background and frame pickers, opened from the editor over one small
 * green photo, as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DecorPickersTest {

    private Application app;
    /**
     * The editor started in setUp; every picker's result is returned to it, and preview() crops
     * its window.
     */
    private Activity editor;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "green.png");
        // A plain colour makes the photo easy to tell apart from decors; the background test
        // expects exactly Color.GREEN at the preview centre.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        editor = AppDriver.start(new Intent(app, VideoMakerActivity.class).putStringArrayListExtra("KEY_DATA_RESULT", photos));
        // Lets the editor's strips load before any tool is looked up by its icon.
        settle(editor);
    }

    @Test
    public void textShowsOnThePreviewAndEmptyTextAddsNone() throws Exception {
        Activity textEditor = openTool(R.drawable.ic_text_editor_48dp, ActivityTextEditor.class);
        // Done with no text typed must give a result without a "decor" extra, and after returning
        // it the shared decor list is still empty.
        shadowOf(textEditor).clickMenuItem(R.id.menu_action_done);
        assertFalse(shadowOf(textEditor).getResultIntent().hasExtra("decor"));
        AppDriver.returnResult(editor, textEditor);
        assertEquals(0, BitmapSource.getInstance().getDecors().size());

        textEditor = openTool(R.drawable.ic_text_editor_48dp, ActivityTextEditor.class);
        // Tapping the text view opens the input dialog, which is then the latest dialog shown.
        tap(textEditor.findViewById(R.id.text_editor));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_text)).setText("Hello");
        // button1 is the dialog's positive button, which accepts the typed text.
        tap(input.findViewById(android.R.id.button1));

        tap(textEditor.findViewById(R.id.text_color));
        // The colour picker is a support DialogFragment found by its tag; its Dialog holds the hex
        // field and buttons.
        Dialog picker = ((DialogFragment) ((FragmentActivity) textEditor).getSupportFragmentManager()
                .findFragmentByTag("color-picker-dialog")).getDialog();
        EditText hex = picker.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        // The hex field is focused before its text is set, as it would be when a user types into
        // it.
        hex.requestFocus();
        // An ARGB hex value: fully opaque red, checked against Color.RED on the layer below.
        hex.setText("FFFF0000");
        tap(picker.findViewById(android.R.id.button1));
        tap(textEditor.findViewById(R.id.text_bold));
        tap(textEditor.findViewById(R.id.text_font));
        // Gives the font list time to load before its dialog is read.
        settle(textEditor);
        Dialog fonts = ShadowDialog.getLatestDialog();
        RecyclerView list = AppDriver.list(fonts.getWindow().getDecorView());
        // The font list has one row per entry in the assets' fonts folder.
        assertEquals(app.getAssets().list("fonts").length, list.getAdapter().getItemCount());
        // The typeface is read from row 1 before the tap, so it can be compared with the editor's
        // typeface after the dialog has closed.
        Typeface font = ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getTypeface();
        tap(list.getChildAt(1));
        assertFalse(fonts.isShowing());
        assertEquals(font, ((TextView) textEditor.findViewById(R.id.text_editor)).getTypeface());
        AppDriver.screenshot(textEditor, "text-editor-hello");

        shadowOf(textEditor).clickMenuItem(R.id.menu_action_done);
        // This time Done reports a decor, and the new layer is the first entry in the shared decor
        // list.
        assertTrue(shadowOf(textEditor).getResultIntent().getBooleanExtra("decor", false));
        TextLayer layer = (TextLayer) BitmapSource.getInstance().getDecors().get(0);
        assertEquals("Hello", layer.getText());
        assertEquals(Color.RED, layer.getTextColor());
        assertTrue(layer.isBold());
        AppDriver.returnResult(editor, textEditor);
        // The tolerance is 1. With 360dp at xhdpi's scale of 2, the screen is 720 px wide, so a
        // layer centred horizontally has its centre at 360.
        assertEquals("placed in the middle", 360, layer.getCenterX(), 1);
        AppDriver.screenshot(editor, "editor-with-text");
        // More than 100 preview pixels must be close to red (see previewPixels), so the text is
        // actually drawn and not just stored.
        assertTrue(previewPixels(Color.RED) > 100);
    }

    @Test
    public void stickerFromTheSecondTabShowsAndRecentComesFirst() throws Exception {
        Activity stickers = openTool(R.drawable.ic_tag_faces_black_48dp, ActivitySticker.class);
        ViewPager pager = stickers.findViewById(R.id.view_pager);
        // Before any sticker has been picked, the first tab is "Shapes".
        assertEquals("Shapes", pager.getAdapter().getPageTitle(0));
        // The indicator's first child holds the tab views; child 1 is the second tab.
        tap(((ViewGroup) ((ViewGroup) stickers.findViewById(R.id.tab_indicator)).getChildAt(0)).getChildAt(1));
        settle(stickers);
        AppDriver.screenshot(stickers, "stickers-second-tab");
        // Cell 1 is the second cell, so it maps to faces/2.png: cells count from 0 and asset names
        // from 1.
        tap(cell(pager, 1));
        Intent result = shadowOf(stickers).getResultIntent();
        assertEquals("file:///android_asset/sticker/faces/2.png", result.getStringExtra("KEY_DATA_RESULT"));
        // KEY_INDEX carries the tab the sticker came from, here 1.
        assertEquals(1, result.getIntExtra("KEY_INDEX", -1));

        AppDriver.returnResult(editor, stickers);
        AppDriver.screenshot(editor, "editor-with-sticker");
        // The reference colour is the sticker asset's own centre pixel.
        assertTrue(previewPixels(assetColor("sticker/faces/2.png")) > 100);

        stickers = openTool(R.drawable.ic_tag_faces_black_48dp, ActivitySticker.class);
        pager = stickers.findViewById(R.id.view_pager);
        // After one pick, a Recent tab is added in front, which brings the page count to three.
        assertEquals(app.getString(R.string.navigation_text_recent), pager.getAdapter().getPageTitle(0));
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void backgroundImageShowsBesideTheSmallerPhoto() throws Exception {
        tap(toolItem(R.drawable.ic_photo_bgr_48dp));
        // Row 0 of the background strip opens the background image screen, not a colour.
        tap(AppDriver.list(editor.findViewById(R.id.navigation_background)).getChildAt(0));
        Activity backgrounds = AppDriver.follow();
        assertEquals(ActivityBackground.class, backgrounds.getClass());
        settle(backgrounds);
        AppDriver.screenshot(backgrounds, "backgrounds");
        // Row 2 maps to background/3.png.
        tap(AppDriver.list(backgrounds.findViewById(R.id.content_view)).getChildAt(2));
        assertEquals("file:///android_asset/background/3.png",
                shadowOf(backgrounds).getResultIntent().getStringExtra("KEY_DATA_RESULT"));

        AppDriver.returnResult(editor, backgrounds);
        AppDriver.screenshot(editor, "editor-with-background");
        Bitmap preview = preview();
        // x = 4 is near the preview's left edge, where the background shows. The centre is still
        // the green photo, so the photo is drawn smaller than the preview.
        assertEquals(assetColor("background/3.png"), preview.getPixel(4, preview.getHeight() / 2));
        assertEquals(Color.GREEN, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
    }

    @Test
    public void framesOfTheModeAreListedAndTheTappedOneReturned() throws Exception {
        // Started directly, with no editor, carrying the mode and item count the frame screen
        // expects.
        Activity frames = AppDriver.start(new Intent(app, ActivityPhotoFrame.class)
                .putExtra("KEY_INDEX", 1).putExtra("KEY_ITEM_COUNT", 1));
        settle(frames);
        ViewPager pager = frames.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // KEY_INDEX 1 opens the pager on its second page, titled Round.
        assertEquals("Round", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The grid is the parent of the cell, and its adapter reports that page's frame count.
        RecyclerView grid = (RecyclerView) ((ViewGroup) cell(pager, 0).getParent());
        assertEquals(3, grid.getAdapter().getItemCount());
        AppDriver.screenshot(frames, "frames");

        tap(cell(pager, 2));
        Intent result = shadowOf(frames).getResultIntent();
        assertEquals("file:///android_asset/frames/round/3.png", result.getStringExtra("KEY_DATA_RESULT"));
        assertEquals(1, result.getIntExtra("KEY_INDEX", -1));
        // The result echoes KEY_INDEX and KEY_ITEM_COUNT and adds the frame folder's name under
        // KEY_ITEM_POSITION.
        assertEquals(1, result.getIntExtra("KEY_ITEM_COUNT", -1));
        assertEquals("round", result.getStringExtra("KEY_ITEM_POSITION"));
    }

    /** Taps the editor's tool and opens the screen it starts. */
    private Activity openTool(int icon, Class<? extends Activity> expected) {
        tap(toolItem(icon));
        Activity activity = AppDriver.follow();
        assertEquals(expected, activity.getClass());
        settle(activity);
        return activity;
    }

    /**
     * Finds a tool by a view id equal to the icon's drawable id. If that row is not laid out, it
     * scrolls to the last row, idles, and searches again. It returns null if the row is still
     * missing.
     */
    private View toolItem(int icon) {
        RecyclerView tools = editor.findViewById(R.id.navigation_tool).findViewById(R.id.recycler_view);
        View item = tools.findViewById(icon);
        if (item == null) {
            tools.scrollToPosition(tools.getAdapter().getItemCount() - 1);
            AppDriver.idle(0);
            item = tools.findViewById(icon);
        }
        return item;
    }

    /** The n-th cell of the grid on the pager's page in view. */
    private static View cell(ViewPager pager, int n) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(n);
            }
        }
        throw new AssertionError("no page in view");
    }

    /** A finger down and up on the middle of the view, through its window. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates are used because the events are dispatched to the root view, which
        // hit-tests down to the target.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well under the long-press timeout, so the view
        // sees a click; the 500 ms idle afterwards lets click handlers, dialogs and started
        // activities run.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(500);
    }

    /** The preview area of the editor's screen, with the layers drawn over it. */
    private Bitmap preview() {
        View root = editor.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        View view = editor.findViewById(R.id.preview_video);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return Bitmap.createBitmap(screen, at[0], at[1], view.getWidth(), view.getHeight());
    }

    /**
     * Counts pixels whose summed per-channel RGB distance to the colour is under 30. For example,
     * (250, 5, 0) against red is 5 + 5 + 0 = 10, so it counts. This tolerates the blending that
     * comes from scaling.
     */
    private int previewPixels(int color) {
        Bitmap bitmap = preview();
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color)) < 30) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The centre pixel of an asset picture, used as the colour expected where that picture is
     * drawn.
     */
    private int assetColor(String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    /**
     * Lets the pickers' loader threads and image loads finish and post their results, and the
     * screen draw its animations on.
     */
    private static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // One window-sized bitmap is reused for all 20 draws; its contents are never read.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            AppDriver.settle(50);
            root.draw(new Canvas(frame));
        }
    }
}
