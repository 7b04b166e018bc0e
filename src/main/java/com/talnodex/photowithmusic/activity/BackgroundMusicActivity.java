/*
 * Picks a background audio track, optionally trims or converts it with FFmpeg, and returns its
 * path. Picks from the pager's local audio list, and a path passed to b, all go to onSelected.
 * When FFmpeg is usable, an AudioTrimTask dialog lets the user choose a range, and its confirm
 * calls processAudio. processAudio trims a partial range or converts a non-MP3 into app storage,
 * and otherwise returns the original path. returnResult sends back a one-item "output" list and
 * finishes; it and the FFmpeg callbacks first check that the activity is still alive.
 */
package com.talnodex.photowithmusic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appsupport.mediapicker.activity.AudioPickerActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException;

import com.talnodex.photowithmusic.R;

import unnamed.ActivityUtils;
import unnamed.AdDisplay;
import unnamed.AdEventType;
import unnamed.AppConfig;
import unnamed.AudioTrimTask;
import unnamed.BaseMediaListFragment;
import unnamed.CancelCallback;
import unnamed.DownloadItem;
import unnamed.DownloadableMediaFragment;
import unnamed.LoadBinaryListener;
import unnamed.FFmpegRunner;
import unnamed.FragmentPagerCache;
import unnamed.JsonStore;
import unnamed.LocalMediaFragment;
import unnamed.ProgressDialogHelper;
import unnamed.ProgressTask;
import unnamed.StorageHelper;

public class BackgroundMusicActivity extends AudioPickerActivity implements BaseMediaListFragment.ItemSelectListener {

    /**
     * Length from the caller's "duration_ms" extra, handed to AudioTrimTask; a missing intent or a
     * negative value gives 0.
     */
    private long durationMs;

    /**
     * Current trim dialog; paused with the activity and released on destroy, and a null value
     * makes processAudio return the path untouched.
     */
    private AudioTrimTask audioTask;

    /**
     * Output of the latest FFmpeg run, shared with that run's callbacks, which delete it on
     * failure or check its size on success.
     */
    File outputFile;
    /**
     * Set true before loading, and only a FFmpegNotSupportedException from loadBinary clears it.
     */
    private boolean ffmpegSupported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        durationMs = intent != null ? intent.getLongExtra("duration_ms", 0) : 0;
        if (durationMs < 0) {
            durationMs = 0;
        }

        try {
            ffmpegSupported = true;
            FFmpegRunner.getInstance(this).loadBinary(new LoadBinaryListener() {
                @Override
                public void onSuccess() {
                    ffmpegSupported = true;
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            ffmpegSupported = false;
        }
    }

    @Override
    protected void a(ViewPager viewPager) {
        // Installs the one-page adapter into the picker's pager, with this activity as the pick
        // listener.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this));
    }

    private class TabPagerAdapter extends FragmentPagerCache {

        private BaseMediaListFragment.ItemSelectListener listener;

        TabPagerAdapter(FragmentManager fm, BaseMediaListFragment.ItemSelectListener listener) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // One tab only, so getItem is asked for position 0 and returns the local audio list.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            BaseMediaListFragment fragment;
            if (position == 0) {
                fragment = DefaultAudioFragment.create();
            } else {
                fragment = AudioListFragment.create();
            }
            // Each fragment reports its pick to the activity's onSelected.
            fragment.setItemSelectListener(listener);
            return fragment;
        }
    }

    @Override
    protected Intent A() {
        // Intent for the picker's option screen, passing MEDIA_TYPES 3.
        return new Intent(this, CustomOptionPickerActivity.class).putExtra("MEDIA_TYPES", 3);
    }

    @Override
    protected void b(String musicPath) {
        // Paths from the base picker go through the same trim flow as list picks.
        onSelected(musicPath);
    }

    public static class DefaultAudioFragment extends LocalMediaFragment {
        static DefaultAudioFragment create() {
            return new DefaultAudioFragment();
        }

        @Override
        protected void returnResult(String path) {
            final BaseMediaListFragment.ItemSelectListener listener = getListener();
            if (listener != null) {
                // The adapter is released before handing over, and a pick with no listener
                // attached is dropped.
                releaseAdapter();
                listener.onSelected(path);
            }
        }
    }

    public static class AudioListFragment extends DownloadableMediaFragment {

        static AudioListFragment create() {
            return new AudioListFragment();
        }

        @Override
        protected ArrayList<DownloadItem> loadList() {
            ArrayList<DownloadItem> list = new ArrayList<>();
            try {
                Context context = getContext();
                String json = JsonStore.getJson(context, 1006);
                list = (ArrayList<DownloadItem>) new JsonStore(context, "background_music.json").parse(json);
                if (list != null && list.size() > 0) {
                    File dir = getDownloadDir();
                    for (DownloadItem item : list) {
                        String fileName = new File(item.getUrl()).getName();
                        File media = new File(dir, fileName);
                        if (media.exists()) {
                            item.setLocalPath(media.getPath());
                        }
                    }
                }
            } catch (Throwable ignore) {
            }

            return list;
        }

        @Override
        protected File getDownloadDir() {
            // Resolves the audio folder in external storage and creates a marker file in it before
            // it is used.
            final File dir = StorageHelper.getExternalStorageDir(getContext(), AppConfig.audioFolder);
            StorageHelper.createMarkerFile(dir);
            return dir;
        }

        @Override
        protected void returnResult(String path) {
            final BaseMediaListFragment.ItemSelectListener listener = getListener();
            if (listener != null) {
                releaseAdapter();
                listener.onSelected(path);
            }
        }
    }

    @Override
    protected void onPause() {
        if (audioTask != null) {
            audioTask.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (audioTask != null) {
            audioTask.release();
        }
        super.onDestroy();
    }

    @Override
    public void onSelected(final String path) {
        // Without FFmpeg nothing can be trimmed or converted, so the picked path goes back as is.
        if (ffmpegSupported) {
            audioTask = new AudioTrimTask(this, path, durationMs) {

                @Override
                public void onConfirm() {
                    // Confirm passes the chosen start, end and the track's total length, all in
                    // ms.
                    processAudio(getPath(), getStartMs(), getEndMs(), getTotalMs());
                }
            };
            audioTask.show();
        } else {
            returnResult(path);
        }
    }

    private void processAudio(final String path, final int startMs, final int endMs, int totalMs) {
        if (audioTask != null) {
            // An empty path does nothing here: no result is sent and the activity stays open.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // The suffix test ignores case and needs no dot; any name not ending in mp3 is
                // converted.
                boolean notMp3 = !file.getName().toLowerCase().endsWith("mp3");
                // Trims only a range shorter than the track, e.g. 10000 to 40000 of 180000 ms
                // gives 30000 < 180000, while 0 to 180000 does not. A missing file or a total of 0
                // never counts as a trim, but a non-MP3 still goes to FFmpeg.
                boolean shouldTrim = file.exists() && totalMs > 0 && (endMs - startMs) < totalMs;

                if (shouldTrim || notMp3) {
                    try {
                        // If starting FFmpeg throws, the original path is returned.
                        trimAudio(file, notMp3, startMs, endMs);
                    } catch (Throwable ignore) {
                        returnResult(path);
                    }
                } else {
                    returnResult(path);
                }
            }
        } else {
            returnResult(path);
        }
    }

    private void returnResult(final String path) {
        // The result is sent from the AdDisplay callback, and only while the activity is alive;
        // the path is wrapped in a one-item "output" list.
        a(new AdDisplay() {
            @Override
            public void onDisplayResult(AdEventType adEventType) {
                if (ActivityUtils.isFinishingOrDestroyed(BackgroundMusicActivity.this)) {
                    return;
                }

                try {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(path);
                    final Intent result = new Intent();
                    result.putStringArrayListExtra("output", list);
                    setResult(RESULT_OK, result);
                    finish();
                } catch (Throwable ignore) {
                }
            }
        }, a(100, 4));
    }

    private void trimAudio(final File file, boolean notMp3, final int start, final int end) throws Exception {
        // Outputs go to the app's ".audio" storage folder.
        final File dir = StorageHelper.getStorageDir(this, ".audio");
        final String fileName = file.getName();
        String[] command;
        if (notMp3) {
            // Conversion appends .mp3 to the full name, e.g. song.wav becomes song.wav.mp3; a
            // plain trim keeps the original file name.
            String mp3Name = fileName + ".mp3";
            outputFile = new File(dir, mp3Name);
            command = FFmpegActivity.buildTranscodeCommand(file.getPath(), start, end, outputFile.getPath());
        } else {
            outputFile = new File(dir, fileName);
            command = FFmpegActivity.buildTrimCommand(file.getPath(), start, end, outputFile.getPath());
        }
        // The ProgressTask is given end - start, the length of the chosen range in ms.
        FFmpegRunner.getInstance(this).execute(command, new ProgressTask(end - start) {
            @Override
            public void onStart() {
                //pre-execute
                final ProgressTask task = this;
                ProgressDialogHelper dialog = ProgressDialogHelper.create(BackgroundMusicActivity.this, getString(R.string.dialog_message_wait));
                // Cancel is offered only for conversions; a cancel is routed to onFailure so the
                // partial output is deleted and the original returned.
                if (notMp3) {
                    dialog.setCancelButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FFmpegRunner.getInstance(BackgroundMusicActivity.this).cancel(new CancelCallback() {
                                @Override
                                public void onCancelled(boolean killed) {
                                    task.onFailure("force quit the ffmpeg");
                                }
                            });
                        }
                    });
                }
                dialog.show();
            }

            @Override
            public void onProgress(float percent, long timeMs) {
                // The percent is truncated to an int for the dialog.
                ProgressDialogHelper.get(BackgroundMusicActivity.this).setProgress((int) percent);
            }

            @Override
            public void onFailure(String errorMessage) {
                //completed with error
                try {
                    if (outputFile != null && outputFile.exists()) {
                        outputFile.delete();
                    }
                } catch (Throwable ignore) {
                }
                // As with a too small output, the wait ends and the untouched original is returned.
                if (!ActivityUtils.isFinishingOrDestroyed(BackgroundMusicActivity.this)) {
                    ProgressDialogHelper.get(BackgroundMusicActivity.this).dismiss();
                    returnResult(file.getPath());
                }
            }

            @Override
            public void onSuccess() {
                //completed
                if (ActivityUtils.isFinishingOrDestroyed(BackgroundMusicActivity.this)) {
                    return;
                }
                ProgressDialogHelper.get(BackgroundMusicActivity.this).dismiss();
                BackgroundMusicActivity.this.a(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Output of 10 KB (10240 bytes) or less counts as failed, and the
                            // original path is returned instead.
                            if (outputFile != null && outputFile.exists() && outputFile.length() > 1024 * 10) {
                                returnResult(outputFile.getPath());
                            } else {
                                returnResult(file.getPath());
                            }
                        } catch (Throwable ignore) {

                        }
                    }
                });
            }
        });
    }
}
