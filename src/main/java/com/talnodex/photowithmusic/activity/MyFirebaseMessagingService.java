/*
 * Turns incoming push messages that carry a notification payload into a local notification.
 * onMessageReceived drops any message without a non-blank title and body. It reads the optional
 * channel name, link and no_sound flag from the data map and passes them to showNotification,
 * which builds the tap intent, the channel and the notification. Any exception on that path is
 * swallowed, so a malformed message shows nothing.
 */
package com.talnodex.photowithmusic.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talnodex.photowithmusic.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unnamed.StringUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification == null) {
                return;
            }
            String title = notification.getTitle();
            String message = notification.getBody();
            if (StringUtils.isBlank(title) || StringUtils.isBlank(message)) {
                return;
            }
            // Used when the data map is empty or its channel_name is blank.
            String defaultChannel = "VideoMaker News";
            String channel = defaultChannel;
            String link = null;
            boolean noSound = false;
            Map<String, String> data = remoteMessage.getData();
            if (data != null && !data.isEmpty()) {
                channel = data.get("channel_name");
                if (StringUtils.isBlank(channel)) {
                    channel = defaultChannel;
                }
                link = data.get("link");
                // parseBoolean is true only for a case-insensitive 'true'. A missing key gives
                // false, so sound plays.
                noSound = Boolean.parseBoolean(data.get("no_sound"));
            }
            showNotification(title, message, channel, link, noSound);
        } catch (Exception ignore) {
        }
    }

    private void showNotification(String title, String body, String channelName, String link, boolean noSound) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Intent intent;
            if (!StringUtils.isBlank(link) && (link.startsWith("market://")
                    || link.startsWith("http://") || link.startsWith("https://"))) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            } else {
                intent = new Intent(this, SplashActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The channel id comes from resources, so every message posts to one channel id
            // whatever channel_name says; channel_name only supplies its displayed name.
            String channelId = getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setContentIntent(PendingIntent.getActivity(this, 0, intent,
                                    PendingIntent.FLAG_ONE_SHOT))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(body));
            // On Android O and later the channel controls sound, so this builder setting matters
            // only on older versions.
            if (!noSound) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            // Channels exist only from API 26. Each run calls createNotificationChannel with
            // default importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel =
                        new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // With the fixed id, each new message replaces the previous notification instead of
            // stacking.
            notificationManager.notify(1001 /* ID of notification */, builder.build());
        }
    }
}
