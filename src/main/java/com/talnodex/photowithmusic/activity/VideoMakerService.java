/*
 * Runs a video export as a foreground service. A start request builds an ExportTask that encodes
 * every frame from BitmapSource into a temporary MP4 on a background thread. FFmpeg then merges
 * the chosen audio into the final file, or, without audio, the temporary file is moved into place.
 * Progress and outcome reach the app through EventBus StatusResult events and through one
 * notification slot, id 1001, which is replaced at each step. Static fields keep the state and
 * output path for activities to query without binding, and a Cancel action on the notification
 * stops the task and the service.
 */
package com.talnodex.photowithmusic.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talnodex.photowithmusic.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppConfig;
import unnamed.BitmapSource;
import unnamed.FFmpegListener;
import unnamed.FFmpegRunner;
import unnamed.MediaScanner;
import unnamed.StatusResult;
import unnamed.StorageHelper;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.ValueParser;
import unnamed.VideoEncoder;

public class VideoMakerService extends Service {

    /**
     * Read through the static getters. It is set to 0 when an export starts, 1 while progress is
     * published, 3 once a result is out, and 4 on cancel.
     */
    private static int state;
    /**
     * Set when the app's task is removed; it is passed as the clear_task extra of the progress
     * notification's activity intent.
     */
    private static boolean clearTaskOnExit;
    /**
     * Path of the last successful export. It stays null until one succeeds and is not cleared when
     * a new export starts.
     */
    private static String outputPath;

    private NotificationManager notificationManager;
    private ExportTask exportTask;

    public static void startVideoExport(Context context, String musicPath, int videoQuality) {
        if (context == null)
            return;

        // Resetting the static state here makes isExporting and isFinished both report false until
        // the new task publishes progress.
        clearTaskOnExit = false;
        state = 0;

        Intent intent = new Intent(context, VideoMakerService.class)
                .putExtra("action_id", 1)
                .putExtra("audio_path", musicPath)
                .putExtra("video_quality", videoQuality);
        // startForegroundService requires the service to call startForeground soon afterwards,
        // which onStartCommand does first for this action.
        ContextCompat.startForegroundService(context, intent);
    }

    public static boolean isExporting() {
        return state == 1;
    }

    public static boolean isFinished() {
        return state == 3
                || state == 4;
    }

    public static String getOutputPath() {
        return outputPath;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initNotificationManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra("action_id", -1)) {
                case 1:
                    // The service enters the foreground with an indeterminate bar before any work
                    // starts.
                    updateNotification(true, 0, 0, true, null, null);

                    state = 0;

                    // A quality of 720 is used when the extra is missing.
                    exportTask = new ExportTask(this,
                            intent.getStringExtra("audio_path"),
                            intent.getIntExtra("video_quality", 720));
                    TaskExecutor.execute(exportTask, new Void[0]);
                    break;

                case 2:
                    // State 4 makes isFinished true, and the event carries a null path, the same
                    // form the task posts when an export fails.
                    state = 4;

                    cancelExport();

                    stopForeground(true);
                    stopSelf();

                    postEvent(new StatusResult(3, null));
                    break;

                default:
                    showForegroundNotification();
                    break;

            }
        }

        // The system does not restart the service after killing it, so an interrupted export is
        // not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        //release memory
        BitmapSource.getInstance().release();

        // The same StatusResult(4) event is also posted from onTaskRemoved.
        postEvent(new StatusResult(4, null));

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        clearTaskOnExit = true;

        postEvent(new StatusResult(4, null));

        super.onTaskRemoved(rootIntent);
    }

    private void initNotificationManager() {
        // The typed getSystemService overload is tried on Android M and later; the string lookup
        // below covers older versions and any failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager == null) {
            try {
                notificationManager = getSystemService(NotificationManager.class);
            } catch (Throwable ignored) {
            }
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * EventBus errors are swallowed so that posting from task callbacks never breaks the export
     * flow.
     */
    private static void postEvent(Object event) {
        try {
            EventBus.getDefault().post(event);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs one export in three phases: doInBackground encodes frames into tempFile, onPostExecute
     * merges the audio with FFmpeg or moves the file, and completeExport publishes the outcome.
     * The task holds only a weak reference to the service, so each callback first checks that the
     * service still exists and returns early if it does not.
     */
    private static class ExportTask extends AsyncTask<Void, String, Void> {
        private WeakReference<VideoMakerService> serviceRef;
        private String audioPath;
        /**
         * Kept so that FFmpeg frame counts can be turned into percentages during the merge.
         */
        private int totalFrames;
        private File tempFile;
        private String fileName;
        private File outputFile;
        /**
         * Set by promoteResult only when the final file is in place; null means the export failed.
         */
        private File resultFile;
        /**
         * Shared by the encode and mix phases; progress is reported only when this whole-number
         * percentage changes.
         */
        private int lastPercent;
        private int quality;
        /**
         * Switches the notification title to the add-sound message once the FFmpeg phase begins.
         */
        private boolean mixingAudio;

        ExportTask(VideoMakerService service, String musicPath, int videoQuality) {
            serviceRef = new WeakReference<>(service);
            audioPath = musicPath;
            quality = videoQuality;

            // The temporary video sits in an app storage folder and is reused by each export; the
            // final file goes in the public app folder.
            File folder = StorageHelper.getStorageDir(service, ".video");
            tempFile = new File(folder, "temp_video.mp4");

            folder = StorageHelper.getExternalStorageDir(service, AppConfig.appFolder);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            fileName = "Video_" + sdf.format(new Date()) + ".mp4";
            outputFile = new File(folder, fileName);
            // This delete matters because promoteResult treats an existing output file of 10 KB or
            // more as a finished merge.
            outputFile.delete();

            postEvent(new StatusResult(0, null));
        }

        @Override
        protected void onProgressUpdate(String... values) {
            VideoMakerService service = serviceRef.get();
            if (service == null)
                return;

            // Called with a message for progress, and with no arguments (from completeExport) for
            // the final result.
            if (values.length > 0) {
                String title =
                        mixingAudio ?
                                service.getString(R.string.dialog_message_add_sound_to_video)
                                : null;
                // The bar uses lastPercent instead of parsing the message; the message goes into
                // the notification text.
                service.updateNotification(false, 100, lastPercent, false, title, values[0]);

                state = 1;
                postEvent(new StatusResult(1, mixingAudio, lastPercent));
            } else {
                state = 3;
                // A missing file, or one under 5 KB (5120 bytes), counts as a failed export.
                if (resultFile == null || !resultFile.exists() || resultFile.length() < 5 * 1024) {
                    postEvent(new StatusResult(3, null));

                    service.showResultNotification(false, service.getString(R.string.toast_error), null);
                } else {
                    // Stored in the static field for getOutputPath; the scan, the event and the
                    // toast below all read it from there.
                    VideoMakerService.outputPath = resultFile.getPath();

                    // Fast notify MediaStore to scan file
                    MediaScanner.scanFile(service.getApplicationContext(), outputPath);

                    postEvent(new StatusResult(3, outputPath));

                    service.showResultNotification(true, resultFile.getName(), service.getString(R.string.dialog_message_tap_here));

                    ToastUtil.showToast(service.getApplicationContext(), outputPath);
                }


            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            VideoMakerService service = serviceRef.get();
            Context context = service == null ? null : service.getApplicationContext();
            if (context == null)
                return null;

            // Deletes the cached audio files, except the selected track, before encoding starts.
            clearAudioCache(service);

            BitmapSource resource = BitmapSource.getInstance();

            resource.prepare();
            totalFrames = resource.getFrameCount();
            // The frame count is read a second time here and used as the loop bound.
            int duration = resource.getFrameCount();

            int videoQuality = quality;
            // Both dimensions are forced to be even. For quality 720 the height stays 720 and the
            // width is 720 / 0.5625 = 1280. For 481 the height becomes 482, and the width is (int)
            // 855.1 = 855, rounded up to 856.
            if (videoQuality % 2 == 1)
                videoQuality += 1;

            // Width is derived from the requested quality, not the rounded height
            float ratio = 9f / 16f;
            int videoWidth = (int) (quality / ratio);
            if (videoWidth % 2 == 1)
                videoWidth += 1;

            try {
                // Exporting mode and recycling are switched on for the loop, and exporting is
                // switched off again on both the success and failure paths.
                resource.setExporting(true);
                resource.setRecycleEnabled(true);

                VideoEncoder videoEncoder = new VideoEncoder(tempFile, videoWidth, videoQuality);

                videoEncoder.start();

                long start_timeStamp = System.currentTimeMillis();
                // The bound is inclusive, so frames 0 through duration are encoded, duration + 1
                // calls in all. With duration 200, i = 3 gives 1.5, truncated to 1, and the last
                // frame gives 100. With duration 0, 0f / 0 is NaN and the cast yields 0.
                for (int i = 0; i <= duration; i++) {
                    int percent = (int) ((float) i / duration * 100);

                    //update progress
                    long time = System.currentTimeMillis() - start_timeStamp;
                    time /= 1000L;
                    // Because percent only rises from 0 to 100 and lastPercent starts at 0,
                    // progress is published at most 100 times, whatever the frame count.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(lastPercent + "%, elapsed time: " + DateUtils.formatElapsedTime(time));
                    }

                    videoEncoder.encodeFrame(i);
                }

                videoEncoder.finish();

                resource.setExporting(false);
                resource.setRecycleEnabled(true);
            } catch (Throwable e) {
                resource.setExporting(false);
                resource.setRecycleEnabled(true);

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            VideoMakerService service = serviceRef.get();
            Context context = service == null ? null : service.getApplicationContext();
            if (context == null)
                return;

            // There are three outcomes. With a temp video and an existing audio file, FFmpeg
            // merges them. With a temp video but no audio, the video is moved into place. With no
            // temp video, resultFile stays null, and onProgressUpdate reports that as an error.
            if (tempFile.exists()) {
                if (!TextUtils.isEmpty(audioPath) && new File(audioPath).exists()) {
                    String outputFilePath = outputFile.getPath();
                    String[] command = FFmpegActivity.buildMergeCommand(tempFile.getPath(), audioPath, false, outputFilePath);
                    try {
                        mixingAudio = true;

                        final long start_timeStamp = System.currentTimeMillis();
                        // Called directly rather than through publishProgress, so it runs at once
                        // on the current thread and sets the mixing title.
                        onProgressUpdate("0%, elapsed time: 00:00");

                        // Any earlier FFmpeg run is stopped before this merge starts.
                        FFmpegRunner.getInstance(context).killRunningProcesses();
                        FFmpegRunner.getInstance(context).execute(command, new FFmpegListener() {
                            @Override
                            public void onProgress(String response) {
                                try {
                                    int percent = 0;
                                    // Takes the number between frame= and fps= in an FFmpeg status
                                    // line. For "frame=  120 fps=30" the trimmed text is "120",
                                    // and with 240 total frames the percentage is 50.
                                    int startPos = response.indexOf("frame=");
                                    if (startPos > -1) {
                                        startPos += 6;
                                        int endPos = response.indexOf("fps=");
                                        if (startPos < endPos) {
                                            String frameText = response.substring(startPos, endPos);
                                            frameText = frameText.trim();
                                            percent = (int) ((float) ValueParser.parseInt(frameText, 0) / totalFrames * 100);
                                        }
                                    }

                                    //update progress
                                    long time = System.currentTimeMillis() - start_timeStamp;
                                    time /= 1000L;
                                    if (percent != lastPercent) {
                                        lastPercent = percent;
                                        onProgressUpdate(lastPercent + "%, elapsed time: " + DateUtils.formatElapsedTime(time));
                                    }
                                } catch (Throwable ignored) {
                                }

                            }

                            @Override
                            public void onFinish() {
                                // The result is promoted before completion so that resultFile is
                                // already set when the final progress update checks it.
                                promoteResult();

                                completeExport();
                            }
                        });
                    } catch (Throwable ignored) {
                        // If FFmpeg cannot be started, the video without audio is moved into place
                        // instead.
                        promoteResult();

                        completeExport();
                    }
                } else {
                    promoteResult();

                    completeExport();
                }
            } else {
                completeExport();
            }
        }

        private void completeExport() {
            try {
                // Blocks the calling thread for half a second before the frames are released and
                // the result is reported.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }

            //release memory
            BitmapSource.getInstance().release();

            // An empty argument list selects the final-result branch of onProgressUpdate.
            onProgressUpdate();
        }

        private void promoteResult() {
            // && binds tighter than ||, so the rename is tried only when the output is missing or
            // under 10 KB (10240 bytes); a merged file at least that large is kept as it is. When
            // either condition holds, the temp file is deleted and outputFile becomes the result.
            if (outputFile.exists() && outputFile.length() >= 10 * 1024
                    || renameFile(tempFile, outputFile)) {
                try {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                } catch (Throwable ignored) {
                }

                resultFile = outputFile;
            }
        }

        /**
         * Try to move/rename the file
         *
         * @return true if successfully
         */
        private boolean renameFile(File sourceFile, File destinationFile) {
            try {
                if (sourceFile != null && sourceFile.exists()) {
                    // renameTo reports a failed move by returning false rather than by throwing.
                    return sourceFile.renameTo(destinationFile);
                }
            } catch (Throwable ignored) {
            }

            return false;
        }

        private void clearAudioCache(Context context) {
            File audioDir = StorageHelper.getStorageDir(context, ".audio");
            if (audioDir != null && audioDir.exists()) {
                File[] files = audioDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        try {
                            String name = file.getName();
                            // Each cached file is deleted unless audioPath ends with its name;
                            // when there is no audio path, all of them are deleted.
                            if (audioPath == null || !audioPath.endsWith(name)) {
                                file.delete();
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
    }

    private void cancelExport() {
        // cancel(true) interrupts the background thread if encoding is still running.
        if (exportTask != null)
            exportTask.cancel(true);
    }

    protected void showForegroundNotification() {
        initNotificationManager();

        NotificationCompat.Builder builder = buildProgressNotification();

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        createNotificationChannel(notificationManager);

        // Uses the same id 1001 as the progress and result notifications, so each one replaces the
        // one before.
        startForeground(1001, builder.build());
    }

    private void updateNotification(boolean inForeground, final int max, final int progress, final boolean indeterminate,
                                    final String contentTitle, final String contentInfo) {
        initNotificationManager();

        try {
            if (notificationManager != null) {
                NotificationCompat.Builder builder = buildProgressNotification();
                builder.setProgress(max, progress, indeterminate);
                if (!TextUtils.isEmpty(contentTitle))
                    builder.setContentTitle(contentTitle);
                if (!TextUtils.isEmpty(contentInfo))
                    builder.setContentText(contentInfo);

                Notification notification = builder.build();
                // Only the first call of an export passes inForeground; later progress updates are
                // just posted again under id 1001.
                if (inForeground)
                    startForeground(1001, notification);

                notificationManager.notify(1001, notification);
            }
        } catch (Throwable ignored) {
        }
    }

    private void showResultNotification(boolean playable, String contentTitle, String contentText) {
        initNotificationManager();

        try {
            state = 3;

            if (notificationManager != null) {
                // Leaving the foreground removes the ongoing notification; the result is then
                // posted as an ordinary notification in the same slot.
                stopForeground(true);

                NotificationCompat.Builder builder = buildResultNotification(playable, contentTitle, contentText);
                builder.setProgress(0, 0, false);

                notificationManager.notify(1001, builder.build());
            }
        } catch (Throwable ignored) {
        }
    }

    private NotificationCompat.Builder buildProgressNotification() {
        Intent intent = new Intent(this, SaveVideoActivity.class);
        intent.putExtra("from_notify", true);
        intent.putExtra("clear_task", clearTaskOnExit);
        // SINGLE_TOP delivers the tap to an existing SaveVideoActivity at the top of the stack
        // instead of opening a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent cancelIntent = new Intent(this, VideoMakerService.class)
                .putExtra("action_id", 2)
                .setPackage(getPackageName());
        // The action_id 2 extra routes the Cancel button to the cancel branch of onStartCommand;
        // FLAG_UPDATE_CURRENT replaces the extras of any earlier matching PendingIntent.
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "fcm_my_channel_id")
                .addAction(R.drawable.ic_notification_stopservice,
                        getString(R.string.dialog_button_cancel),
                        cancelPendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.dialog_message_process_save_video))
                .setContentText(getString(R.string.dialog_message_wait))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        createNotificationChannel(notificationManager);

        return builder;
    }

    private NotificationCompat.Builder buildResultNotification(boolean playable, String contentTitle, String contentText) {
        // The channel id comes from a resource string, while createNotificationChannel creates
        // only the fixed fcm_my_channel_id channel.
        String channelId = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(contentTitle) ? "Saved!" : contentTitle)
                .setContentText(contentText == null ? "" : contentText)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        // Only a successful export gets a tap action, which opens ActivityMyVideo.
        if (playable) {
            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(this, ActivityMyVideo.class);
            resultIntent.putExtra("from_notify", true);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            builder.setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        createNotificationChannel(notificationManager);

        return builder;
    }

    private static void createNotificationChannel(NotificationManager notificationManager) {
        // The channel is created once, on Android O and later; later calls find it and do nothing.
        // Low importance, with sound and vibration off, keeps the frequent progress updates
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager != null
                && notificationManager.getNotificationChannel("fcm_my_channel_id") == null) {
            // Create the NotificationChannel
            CharSequence name = "Video Maker";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("fcm_my_channel_id", name, importance);
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

}
