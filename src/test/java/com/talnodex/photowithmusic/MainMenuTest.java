/*
 * Drives the main menu through Robolectric: opening it from the splash, its visible items and
 * promo strip, the choice between a cached and the shipped home.json, the update, rate and promo
 * dialogs, and each item's intent or screen. The menu holds its parsed config in a static field,
 * which is reset by reflection before and after each test and in the middle of one. Helpers write
 * home.json to the cache directory, wait for the lists that tab views load on a thread, fetch the
 * showing dialog, and register launchable packages with the shadow package manager. One test
 * serves a PNG from a local HTTP server to check that the banner goes through the app's Glide
 * setup, including the size of its disk cache.
 */
package com.talnodex.photowithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;
import com.talnodex.photowithmusic.activity.ActivityAbout;
import com.talnodex.photowithmusic.activity.ActivityMainMenu;
import com.talnodex.photowithmusic.activity.ActivityMyVideo;
import com.talnodex.photowithmusic.activity.ActivityPickImage;
import com.talnodex.photowithmusic.activity.ActivityPromoApp;
import com.talnodex.photowithmusic.activity.VideoMakerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppGlideModule;
import unnamed.PromoPrefs;

/**
 * Issue 3: the main menu after the splash, its items, the home.json config, the update, exit,
 * rate and later-promo dialogs, About and the promoted apps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainMenuTest {

    /**
     * The app's own package: the share text ends with it, the rate intent's data equals it, and
     * the update entry names it.
     */
    private static final String PKG = "com.talnodex.photowithmusic";

    /** The menu keeps home.json for the process: each test starts and ends without it. */
    @Before
    @After
    public void forgetConfig() throws Exception {
        Field config = ActivityMainMenu.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    /** Waits for a tab view's load thread, then returns its list. */
    private static RecyclerView list(ViewGroup tabView) {
        // The tab view shows something other than a RecyclerView while its thread loads, so the
        // wait ends once its first child becomes the list; the short idle then lets the list bind
        // its rows before the caller counts them.
        AppDriver.waitUntil(() -> tabView.getChildAt(0) instanceof RecyclerView);
        AppDriver.idle(100);
        return (RecyclerView) tabView.getChildAt(0);
    }

    private static void cacheHome(String json) throws IOException {
        // Overwrites any earlier home.json; the menu prefers this file over the shipped one unless
        // it fails to parse, as the second test shows.
        try (FileWriter out = new FileWriter(new File(RuntimeEnvironment.getApplication().getCacheDir(), "home.json"))) {
            out.write(json);
        }
    }

    private static Dialog dialog() {
        // Fails the test unless a dialog exists and is still showing, so callers may use the
        // result without checking it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the main looper's pending tasks so that whatever the click posted has happened
        // before the caller asserts.
        AppDriver.idle(0);
    }

    private static void installLaunchable(String packageName) {
        // Registers a launcher resolve entry for the package, so package manager queries report it
        // as installed and launchable.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch,
                new android.content.pm.ResolveInfo() {{
                    activityInfo = new android.content.pm.ActivityInfo();
                    activityInfo.packageName = packageName;
                    activityInfo.name = packageName + ".Main";
                }});
    }

    @Test
    public void splashOpensMenuWithEveryItemTheStripAndTheBanner() throws Exception {
        Activity menu = AppDriver.launchToMainMenu();

        for (int id : new int[]{R.id.ll_video_maker, R.id.ll_my_video, R.id.ll_recommend, R.id.ll_more_apps,
                R.id.ll_share_app, R.id.ll_rate_app, R.id.ll_about_us, R.id.ll_text_title}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        // The shipped update (version 1) is not newer: no update item.
        assertEquals(View.GONE, menu.findViewById(R.id.ll_update_app).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.promo_app_view).getVisibility());
        assertEquals("Music Player", ((TextView) menu.findViewById(R.id.promo_app_title)).getText().toString());
        // The strip is the first child of layout_promo, and list() waits for its loading thread
        // before the count of 3 is read.
        RecyclerView strip = list((ViewGroup) ((ViewGroup) menu.findViewById(R.id.layout_promo)).getChildAt(0));
        assertEquals(3, strip.getAdapter().getItemCount());
        AppDriver.screenshot(menu, "main-menu");
    }

    @Test
    public void aCachedHomeJsonWinsOverTheShippedOneUnlessItIsBroken() throws Exception {
        cacheHome("{\"promoPackage\": \"com.example.cached\", \"promoTitle\": \"Cached\", \"promoAlwaysVisible\": true}");
        assertEquals("Cached", ((TextView) AppDriver.launchToMainMenu().findViewById(R.id.promo_app_title)).getText().toString());

        // Called directly so that the second launch parses the broken file again instead of
        // reusing the "Cached" config kept in the static field.
        forgetConfig();
        cacheHome("{broken");
        assertEquals("Music Player", ((TextView) AppDriver.launchToMainMenu().findViewById(R.id.promo_app_title)).getText().toString());
    }

    /**
     * The banner's image URL goes through Glide as the app sets it up (MyApplication hands its
     * AppGlideModule to the picker's hook): the app's OkHttp client, whose progress listener sees
     * every byte, and the app's 200 MiB disk cache.
     */
    @Test
    public void theBannerImageLoadsThroughTheAppsGlideModule() throws Exception {
        // A 40×20 opaque red bitmap encoded as PNG: checking pixel (0, 0) afterwards proves the
        // decoded image came from this server.
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free loopback port, which the URL later reads back; the
        // handler sends the whole PNG with its exact length as Content-Length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // One array, so the callback can write into it: index 0 takes bytes read and index 1 the
        // expected length from the latest progress call.
        long[] progress = new long[2];
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/banner.png";
            cacheHome("{\"promoPackage\": \"com.example.cached\", \"promoTitle\": \"Cached\", \"promoAlwaysVisible\": true,"
                    + " \"promoImageUrl\": \"" + url + "\"}");
            // The listener is keyed by the exact URL that home.json gives the banner; after a full
            // download both values must equal the PNG's size.
            AppGlideModule.addProgressListener(url, new AppGlideModule.ProgressCallback() {
                @Override
                public float getGranularity() {
                    return 0;
                }

                @Override
                public void onProgress(long bytesRead, long expectedLength) {
                    progress[0] = bytesRead;
                    progress[1] = expectedLength;
                }
            });
            ImageView banner = AppDriver.launchToMainMenu().findViewById(R.id.promo_app_imageview);
            // waitUntil returns whether the condition came true, so a banner that never loads
            // fails here rather than with a cast error.
            assertTrue(AppDriver.waitUntil(() -> banner.getDrawable() != null));
            assertEquals(Color.RED, ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0));
        } finally {
            // Stopping in finally frees the port even when an assertion in the try block fails.
            server.stop(0);
        }
        assertEquals(png.size(), progress[0]);
        assertEquals(png.size(), progress[1]);

        // Follows the chain Glide → engine → diskCacheProvider → factory → diskCacheSize; for each
        // name it walks up the superclasses until one declares that field, and the variable then
        // holds the value reached so far.
        Object size = Glide.get(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"engine", "diskCacheProvider", "factory", "diskCacheSize"}) {
            Class<?> type = size.getClass();
            while (Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
                type = type.getSuperclass();
            }
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            size = field.get(size);
        }
        // 200 × 1024 × 1024 = 209,715,200 bytes; the expected value is a long, so it is boxed to a
        // Long, matching the field's boxed value.
        assertEquals(200L * 1024 * 1024, size);
    }

    @Test
    public void aNewerUpdateShowsItsItemAndDialogWhichOpensItsLink() throws Exception {
        // versionCode 20 is newer than the app's, so the menu shows the update item and opens the
        // update dialog as soon as it starts.
        cacheHome("{\"update\": {\"versionCode\": 20, \"title\": \"New version\", \"message\": \"<b>Faster</b>\","
                + " \"url\": \"https://example.com/update\", \"packageName\": \"" + PKG + "\"}}");
        Activity menu = AppDriver.launchToMainMenu();

        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_update_app).getVisibility());
        AlertDialog shown = (AlertDialog) dialog();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/update"), open.getData());

        click(menu, R.id.ll_update_app);
        // Tapping the item builds a new dialog rather than showing the first one again.
        assertTrue(dialog() != shown);
    }

    @Test
    public void backShowsTheExitPromoElseTheRateDialog() throws Exception {
        Activity menu = AppDriver.launchToMainMenu();
        // The later promo (Photo Editor) shows on the first resume, as its interval has passed.
        assertEquals("Photo Editor", ((TextView) dialog().findViewById(R.id.promo_title)).getText().toString());
        // Showing the promo records its show time under index 0, which is why the value is
        // positive afterwards.
        assertTrue(PromoPrefs.getLastShownTime(menu, 0) > 0);

        menu.onBackPressed();
        Dialog exitPromo = dialog();
        assertEquals("Collage Maker", ((TextView) exitPromo.findViewById(R.id.promo_title)).getText().toString());
        // The exit promo's exit button finishes the menu.
        exitPromo.findViewById(R.id.promo_button_exit).performClick();
        assertTrue(menu.isFinishing());

        // With the exit promo's package now installed, back on a fresh menu shows the rate dialog
        // instead.
        installLaunchable("com.example.collage");
        menu = AppDriver.launchToMainMenu();
        menu.onBackPressed();
        Dialog rate = dialog();
        RatingBar bar = rate.findViewById(R.id.rating_bar);
        // The listener is called directly with a rating of 2, as if from a user; a low rating
        // followed by OK opens the mail compose activity.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2, true);
        rate.findViewById(R.id.btn_ok).performClick();
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());

        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5, true);
        rate.findViewById(R.id.btn_ok).performClick();
        // The market page: its URI prefix is one of AppLauncher's hidden strings, which are empty.
        assertEquals(PKG, shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void itemsOpenTheirScreensAndIntents() throws Exception {
        Activity menu = AppDriver.launchToMainMenu();

        click(menu, R.id.ll_video_maker);
        // Without storage permission the item shows this message and starts no activity.
        assertEquals(menu.getString(R.string.dialog_message_storage_permission),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(menu).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(menu, R.id.ll_video_maker);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(ActivityPickImage.class.getName(), pick.intent.getComponent().getClassName());
        // Request code 1001 is the one the menu waits for; the returned list, duplicate included,
        // must reach the editor unchanged and in order.
        assertEquals(1001, pick.requestCode);
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/a.jpg"));
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("KEY_DATA_RESULT", photos));
        Intent editor = shadowOf(menu).getNextStartedActivity();
        assertEquals(VideoMakerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photos, editor.getStringArrayListExtra("KEY_DATA_RESULT"));

        click(menu, R.id.ll_my_video);
        assertEquals(ActivityMyVideo.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        click(menu, R.id.ll_share_app);
        // The share item starts a chooser, so the ACTION_SEND intent sits inside its EXTRA_INTENT.
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(PKG));
        click(menu, R.id.ll_rate_app);
        assertEquals(PKG, shadowOf(menu).getNextStartedActivity().getDataString());
        click(menu, R.id.ll_more_apps);
        assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().endsWith("ExampleDeveloper"));

        click(menu, R.id.ll_about_us);
        // Takes the About screen the click started, so its views can be checked and clicked.
        Activity about = AppDriver.follow();
        assertEquals(ActivityAbout.class, about.getClass());
        assertEquals("v1.2.3", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        click(about, R.id.btnFeedback);
        assertEquals("com.google.android.gm.ComposeActivityGmail",
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        AppDriver.screenshot(about, "about");

        click(menu, R.id.ll_recommend);
        Activity promo = AppDriver.follow();
        assertEquals(ActivityPromoApp.class, promo.getClass());
        // The promo screen's tab view is the first child of its content view; it lists three apps,
        // and the second row's install button opens the collage package.
        RecyclerView apps = list((ViewGroup) ((ViewGroup) promo.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(3, apps.getAdapter().getItemCount());
        AppDriver.screenshot(promo, "promo-apps");
        View row = apps.getChildAt(1);
        assertNotNull(row);
        row.findViewById(R.id.promo_button_install).performClick();
        assertEquals("com.example.collage", shadowOf(promo).getNextStartedActivity().getDataString());
    }
}
