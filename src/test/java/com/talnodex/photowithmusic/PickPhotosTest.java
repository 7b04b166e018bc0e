/*
 * Drives the photo picker against a MediaStore provider filled with three real image files, then
 * checks album and photo order, pick counts, the Done button, the camera capture and the sort
 * screen's result as it reaches the editor. setUp grants permissions, registers MediaStoreProvider
 * under MediaStore's authority and writes each photo with set file and folder times, so order can
 * be asserted. The tests work through small helpers that find album rows by their title text and
 * photo cells by the MediaInfo title the adapter holds. Both helpers index only the children laid
 * out at that moment.
 */
package com.talnodex.photowithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.activity.ActivityPickImage;
import com.talnodex.photowithmusic.activity.ActivitySortPhoto;
import com.talnodex.photowithmusic.activity.VideoMakerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.MediaInfo;

/**
 * Issue 4: picking photos from MediaStore's albums, the Done button, the camera, the sort screen
 * and the hand-over to the editor. Photos A and B sit in DCIM/Camera, C in Pictures/Trip; B is the
 * newest, A the oldest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PickPhotosTest {

    private Application app;
    /**
     * Absolute paths returned by addPhoto; the editor's KEY_DATA_RESULT list is compared against
     * these exact strings.
     */
    private String photoA;
    private String photoB;
    private String photoC;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is started, so the picker and camera paths below run with
        // these already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Must come before addPhoto, whose insert goes through the content resolver to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File storage = Environment.getExternalStorageDirectory();
        // Order matters: each call resets the folder time, so DCIM/Camera ends at 3000 s (from B)
        // and Pictures/Trip at 2000 s, which puts Camera above Trip; adding B before A would leave
        // Camera at 1000 s and below Trip.
        photoA = addPhoto(new File(storage, "DCIM/Camera/A.jpg"), Color.RED, 1000);
        photoB = addPhoto(new File(storage, "DCIM/Camera/B.jpg"), Color.GREEN, 3000);
        photoC = addPhoto(new File(storage, "Pictures/Trip/C.png"), Color.BLUE, 2000);
    }

    private String addPhoto(File file, int color, long modifiedSec) throws IOException {
        // The folders don't exist yet in the test's external storage, and FileOutputStream needs
        // them.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        boolean png = file.getName().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies only to JPEG; PNG is lossless and ignores it.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Adding a file touches its folder too: albums sort by their folder's time.
        file.setLastModified(modifiedSec * 1000);
        file.getParentFile().setLastModified(modifiedSec * 1000);
        ContentValues values = new ContentValues();
        // The row holds only the path and MIME type; the times set above live on the file and
        // folder.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** The Done-when run: from the launcher, pick A, B, C, A, sort A to the end, reach the editor. */
    @Test
    public void pickedAndSortedPhotosOpenTheEditor() throws Exception {
        Activity menu = AppDriver.launchToMainMenu();
        // The main menu's video maker entry must start the picker; follow() yields the screen that
        // click started.
        menu.findViewById(R.id.ll_video_maker).performClick();
        AppDriver.idle(0);
        Activity pick = AppDriver.follow();
        assertEquals(ActivityPickImage.class, pick.getClass());

        RecyclerView albums = pick.findViewById(R.id.recycler_view_album);
        // Camera (folder time 3000) comes before Trip (2000).
        assertEquals(Arrays.asList("Camera", "Trip"), rowTitles(albums));

        openAlbum(pick, "Camera");
        // Newest first within an album: B at 3000 s, then A at 1000 s.
        assertEquals(Arrays.asList("B.jpg", "A.jpg"), photoNames(pick));
        tapPhoto(pick, "A.jpg");
        tapPhoto(pick, "B.jpg");
        // Back from a photo grid must return to the album list rather than close the picker, since
        // openAlbum clicks album rows next.
        pick.onBackPressed();
        openAlbum(pick, "Trip");
        tapPhoto(pick, "C.png");
        pick.onBackPressed();
        openAlbum(pick, "Camera");
        // A is picked a second time: duplicates are kept and counted, not toggled off.
        tapPhoto(pick, "A.jpg");
        // Thumbnails are decoded off the main thread; the counts and screenshot below need them
        // posted first.
        waitForGlide();

        // Four picks against the limit of 100 that applies when no KEY_MAX_IMAGE is passed.
        assertEquals("[4/100]", ((TextView) pick.findViewById(R.id.badge)).getText().toString());
        // A shows 2 because it was picked twice; B's single pick shows 1.
        assertEquals("2", countShownOn(pick, "A.jpg"));
        assertEquals("1", countShownOn(pick, "B.jpg"));
        // getChildCount counts laid-out views, so this also needs all four picks to fit in the
        // strip at this screen size.
        assertEquals(4, ((RecyclerView) pick.findViewById(R.id.recycler_view_selected)).getChildCount());
        AppDriver.screenshot(pick, "pick-image");

        AppDriver.touch(pick.findViewById(R.id.action_pick));
        // With more than one photo, Done opens the sort screen instead of returning; the
        // single-photo test covers the other branch.
        Intent sortIntent = AppDriver.nextStarted();
        assertEquals(ActivitySortPhoto.class.getName(), sortIntent.getComponent().getClassName());
        // The device turns on the sort screen: Android makes it anew from the same intent.
        Activity sort = Robolectric.buildActivity(ActivitySortPhoto.class, AppDriver.parcelled(sortIntent))
                .setup().recreate().get();
        // After recreate() the sort screen has been destroyed and created again from the same
        // intent, and it must not have finished itself.
        assertFalse(sort.isFinishing());
        RecyclerView grid = sort.findViewById(R.id.recycler_view_selected);
        // The strip holds A, B, C, A; dragging the first A down makes the order B, C, A, A checked
        // at the end. 1.4 heights lands the finger below the centre of the cell one row down, not
        // on its edge.
        dragDown(grid, grid.getChildAt(0), 1.4f);
        AppDriver.screenshot(sort, "sort-photo");
        shadowOf(sort).clickMenuItem(R.id.menu_action_done);
        AppDriver.idle(0);
        assertTrue(sort.isFinishing());

        // The sort result goes back to the picker, which finishes on it; the picker's result then
        // goes to the menu, which starts the editor.
        AppDriver.returnResult(pick, sort);
        assertTrue(pick.isFinishing());
        AppDriver.returnResult(menu, pick);
        Intent editor = AppDriver.nextStarted();
        assertEquals(VideoMakerActivity.class.getName(), editor.getComponent().getClassName());
        // Sorted order, with A's path kept twice.
        assertEquals(Arrays.asList(photoB, photoC, photoA, photoA),
                editor.getStringArrayListExtra("KEY_DATA_RESULT"));
    }

    /** Done with nothing picked shows the hint toast and stays; with one photo it returns it. */
    @Test
    public void doneNeedsAPhotoAndReturnsASingleOne() {
        Activity pick = AppDriver.start(new Intent(app, ActivityPickImage.class));
        // Waits for the album query to finish before Done is tried, so the empty case isn't just
        // an unloaded one.
        waitForRows(pick.findViewById(R.id.recycler_view_album));

        AppDriver.touch(pick.findViewById(R.id.action_pick));
        // Zero picks: a toast formatted with the same 100 the badge shows, and the picker stays
        // open.
        assertEquals(pick.getString(R.string.toast_min_photo, 100), ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());

        openAlbum(pick, "Trip");
        tapPhoto(pick, "C.png");
        AppDriver.touch(pick.findViewById(R.id.action_pick));
        // A single pick finishes the picker directly with RESULT_OK, skipping the sort screen.
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(Arrays.asList(photoC), result.getStringArrayListExtra("KEY_DATA_RESULT"));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(result.getBooleanExtra("KEY_IMAGE_FROM_CAMERA", true));
    }

    /** With KEY_MAX_IMAGE 1 the camera button captures into files/temp/image.jpg and returns it. */
    @Test
    public void cameraReturnsTheCapturedPhoto() throws IOException {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves in the
        // test's package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Activity pick = AppDriver.start(new Intent(app, ActivityPickImage.class).putExtra("KEY_MAX_IMAGE", 1));
        // With KEY_MAX_IMAGE 1 this view is hidden.
        assertEquals(View.GONE, pick.findViewById(R.id.right_view).getVisibility());
        pick.findViewById(R.id.action_camera).performClick();
        Intent capture = AppDriver.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri goes through the app's own provider authority rather than a file uri.
        assertEquals("com.talnodex.photowithmusic.provider", output.getAuthority());

        // The camera app writes the photo where the provider's uri points.
        try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), "temp/image.jpg"))) {
            // No mkdirs here: the camera click must already have created files/temp, or opening
            // the stream throws. The result is checked only by path below, so the image content
            // doesn't matter.
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Data is null, as a capture that writes to EXTRA_OUTPUT returns none; the picker has to
        // rely on the path it chose itself.
        shadowOf(pick).receiveResult(capture, Activity.RESULT_OK, null);
        AppDriver.idle(0);

        assertTrue(pick.isFinishing());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(Arrays.asList(new File(app.getFilesDir(), "temp/image.jpg").getAbsolutePath()),
                result.getStringArrayListExtra("KEY_DATA_RESULT"));
        // The default is false, so this passes only if the extra is present and true.
        assertTrue(result.getBooleanExtra("KEY_IMAGE_FROM_CAMERA", false));
    }

    /**
     * Needs both a nonzero adapter count and laid-out children, because the helpers read the child
     * views, not the data.
     */
    private static void waitForRows(RecyclerView list) {
        assertTrue("rows were listed",
                AppDriver.waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0));
    }

    /**
     * openAlbum uses an index in this list as a child index, which lines up only while every
     * laid-out row has a title view.
     */
    private static ArrayList<String> rowTitles(RecyclerView list) {
        waitForRows(list);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static void openAlbum(Activity pick, String title) {
        RecyclerView albums = pick.findViewById(R.id.recycler_view_album);
        // An unknown title gives index -1, getChildAt returns null and the click throws, failing
        // the test.
        albums.getChildAt(rowTitles(albums).indexOf(title)).performClick();
        RecyclerView photos = pick.findViewById(R.id.recycler_view_photo);
        // Waits for the photo grid to be shown, then idles so its adapter can bind before rows are
        // read.
        AppDriver.waitUntil(() -> photos.getVisibility() == View.VISIBLE);
        AppDriver.idle(100);
        waitForRows(photos);
    }

    private static ArrayList<String> photoNames(Activity pick) {
        RecyclerView photos = pick.findViewById(R.id.recycler_view_photo);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < photos.getChildCount(); i++) {
            // Maps each laid-out child to its adapter position, so names come in screen order even
            // if the grid is scrolled.
            Object item = ((unnamed.BaseRecyclerAdapter) photos.getAdapter()).getItem(photos.getChildAdapterPosition(photos.getChildAt(i)));
            names.add(((MediaInfo) item).getTitle());
        }
        return names;
    }

    private static View photoCell(Activity pick, String name) {
        RecyclerView photos = pick.findViewById(R.id.recycler_view_photo);
        // Same index rule as openAlbum: a missing name gives a null cell and the caller throws.
        return photos.getChildAt(photoNames(pick).indexOf(name));
    }

    private static void tapPhoto(Activity pick, String name) {
        photoCell(pick, name).performClick();
        AppDriver.idle(100);
    }

    private static String countShownOn(Activity pick, String name) {
        TextView count = photoCell(pick, name).findViewById(R.id.text_badge);
        // A hidden badge reads as empty, so an unpicked cell never reports leftover text.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** Lets Glide's decoder threads finish and post their results. */
    private static void waitForGlide() {
        AppDriver.settle(500);
    }

    /** Presses the cell and drags it down by the given number of cell heights, then lets go. */
    private static void dragDown(RecyclerView grid, View cell, float cells) {
        // Centre of the cell in the grid's own coordinates, since getLeft and getTop are relative
        // to the parent.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each a tenth further; for example with a 100 px cell and 1.4
        // cells, step 5 is at y + 70.
        for (int step = 1; step <= 10; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x,
                    y + cell.getHeight() * cells * step / 10, 0));
            // Idles after each move so the grid can handle it before the next one.
            AppDriver.idle(20);
        }
        // The release comes 300 ms after the press, at the final offset of the last move.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x,
                y + cell.getHeight() * cells, 0));
        // Lets the drop finish before the screenshot and Done.
        AppDriver.idle(500);
    }
}
