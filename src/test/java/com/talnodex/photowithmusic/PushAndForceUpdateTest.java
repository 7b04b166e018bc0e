/*
 * Checks that the messaging service turns a push message into a notification whose tap opens the
 * message's link, and that a message without a body posts nothing. Also checks that the
 * force-update screen shows its HTML text without tags and refuses Back. Its button must open the
 * given URL and finish the screen, and without a URL the screen closes at once. message() builds
 * the RemoteMessage from raw data keys, the way FCM delivers it, so the service's own parsing is
 * exercised.
 */
package com.talnodex.photowithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talnodex.photowithmusic.activity.ActivityForceUpdate;
import com.talnodex.photowithmusic.activity.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 10: the push message notification and the force-update screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushAndForceUpdateTest {

    /** A message as FCM hands it over: a notification payload (gcm.n.*) and data. */
    private static RemoteMessage message(String title, String body, String link) {
        // The gcm.n.* keys are what RemoteMessage.getNotification() reads, and gcm.n.e set to "1"
        // marks them as a notification; the link travels as plain data.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("link", link);
        // A null body leaves the key out altogether, so the second case has a title and link only.
        return (body == null ? builder : builder.addData("gcm.n.body", body)).build();
    }

    @Test
    public void pushMessagePostsANotificationThatOpensItsLink() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(message("Hi", "New themes", "https://example.org/x"));
        // Fetched by the id 1001 under which the service posts it.
        Notification notification = shadowOf(manager).getNotification(1001);
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New themes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("VideoMaker News", manager.getNotificationChannel(notification.getChannelId()).getName());
        // The saved intent inside the PendingIntent shows what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("https://example.org/x"), tap.getData());

        // Clears the first notification so the size check below sees only what the second message
        // posts.
        manager.cancelAll();
        service.onMessageReceived(message("Hi", null, "https://example.org/x"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void forceUpdateShowsTheTextAndItsButtonOpensTheLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = AppDriver.start(new Intent(app, ActivityForceUpdate.class)
                .putExtra("KEY_TEXT", "A <b>new version</b> is out").putExtra("KEY_URL", "https://example.org/app"));
        // The bold tags are rendered as styling, so the plain text has no markup.
        assertEquals("A new version is out", ((TextView) screen.findViewById(R.id.force_message)).getText().toString());
        AppDriver.screenshot(screen, "force-update");
        screen.onBackPressed();
        // Back is ignored, so the user can't get past the screen without updating.
        assertFalse(screen.isFinishing());

        AppDriver.touch(screen.findViewById(R.id.button_force_update));
        Intent view = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/app"), view.getData());
        // Opening the link also finishes the screen.
        assertTrue(screen.isFinishing());

        Activity noUrl = AppDriver.start(new Intent(app, ActivityForceUpdate.class).putExtra("KEY_TEXT", "text"));
        // Without KEY_URL the screen finishes at once.
        assertTrue(noUrl.isFinishing());
    }
}
