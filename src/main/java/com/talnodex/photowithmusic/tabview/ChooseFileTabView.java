/*
 * Lets the user pick an MP3, from the device audio index in audioMode or by browsing folders below
 * external storage, then plays it in a trim dialog and returns a path to the host activity.
 * onItemClick either moves currentDir and reloads the list on a worker thread, or starts playback
 * and opens TrimAudioDialog. While playing, progressTask polls the player every 500 ms and pauses
 * once the position passes trimEnd. The dialog's callbacks set trimStart and trimEnd in whole
 * seconds. On confirm, a valid range is cut with FFmpeg in TrimTask, so the host must be an
 * FFmpegActivity.
 */
package com.talnodex.photowithmusic.tabview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.activity.AudioPlayer;
import com.talnodex.photowithmusic.activity.FFmpegActivity;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ActivityUtils;
import unnamed.AdDisplay;
import unnamed.AdEventType;
import unnamed.ProgressTask;
import unnamed.FileListAdapter;
import unnamed.ProgressDialogHelper;
import unnamed.BaseRecyclerAdapter;
import unnamed.StorageHelper;
import unnamed.TaskExecutor;
import unnamed.TrimAudioDialog;
import unnamed.ValueParser;

public abstract class ChooseFileTabView extends AbstractTabView<File>
        implements BaseRecyclerAdapter.ItemClickListener, TrimAudioDialog.Listener {
    private FileListAdapter fileAdapter;
    public File currentDir;
    public String rootDir;
    /**
     * Trim bounds in whole seconds, set from the dialog's range. trimEnd is first set to the
     * file's duration, and a trimEnd of 0 turns off the stop check in progressTask.
     */
    private int trimStart;
    private int trimEnd;
    /**
     * Adapter position of the last tapped row; the ad callback reads the path from this index when
     * it fires.
     */
    public int selectedIndex;
    /**
     * Path of the MP3 last started; it is returned as is when no trim is done.
     */
    public String selectedPath;
    private Map<String, ArrayList<File>> fileCache = new ConcurrentHashMap<>();
    public boolean audioMode;
    private AudioPlayer playback = new AudioPlayer();
    private Handler handler = new Handler();
    private TrimAudioDialog trimDialog;
    /**
     * Self-reposting poll: the player position becomes whole seconds (41 700 ms gives 41) and
     * playback pauses when that exceeds trimEnd (41 > 40). Otherwise the value goes to the dialog
     * and the task schedules itself again; any error ends the loop silently.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                int progress = playback.getPosition() / 1000;
                if (trimEnd > 0 && progress > trimEnd) {
                    onPlayStateChanged(false, false);
                } else {
                    if (trimDialog != null) {
                        trimDialog.setProgress(progress);
                    }
                    handler.postDelayed(this, 500);
                }
            } catch (Throwable ignored) {
            }
        }
    };

    /**
     * In folder mode the start folder is the external storage directory and rootDir is its parent,
     * so browsing never climbs above the start folder. onFileChosen sees the start folder before
     * any list is loaded.
     */
    public ChooseFileTabView(Activity activity, boolean audioMode) {
        super(activity);
        this.audioMode = audioMode;
        if (!audioMode) {
            currentDir = StorageHelper.getExternalStorageDir(activity, "");
            rootDir = currentDir.getParent();
            onFileChosen(currentDir);
        }
        getData();
    }

    /**
     * Empties the folder cache and releases the player when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        fileCache.clear();
        releasePlayer();
    }

    @Override
    protected ArrayList<File> loadItems() {
        ArrayList<File> dataList = null;
        try {
            if (audioMode) {
                String[] columns = new String[]{MediaStore.Audio.Media.DATA};
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = activity.getContentResolver().query(uri, columns, null, null,
                        MediaStore.Audio.Media.DATA + " ASC");
                dataList = new ArrayList<>();
                if (cursor != null) {
                    boolean isAvailable = cursor.moveToFirst();
                    if (isAvailable) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        if (columnIndex != -1) {
                            do {
                                File file = new File(cursor.getString(columnIndex));
                                // Index rows can point at files that no longer exist, so existence
                                // is checked.
                                if (isMp3(file.getName()) && file.exists()) {
                                    dataList.add(file);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                    cursor.close();
                }
            } else {
                if (currentDir != null && rootDir != null) {
                    dataList = fileCache.get(currentDir.getAbsolutePath());
                    // An empty cached list counts as missing and is rebuilt.
                    if (dataList == null || dataList.isEmpty()) {
                        dataList = listFiles(currentDir);
                        try {
                            // Names are compared ignoring case, so "a.mp3" sorts before "B"; if
                            // sorting fails the list keeps its unsorted order.
                            Collections.sort(dataList, new Comparator<File>() {
                                @Override
                                public int compare(File file1, File file2) {
                                    return compareByName(file1, file2);
                                }

                                public int compareByName(File file1, File file2) {
                                    return file1.getName().compareToIgnoreCase(file2.getName());
                                }
                            });
                        } catch (Throwable ignored) {
                        }
                        // Below the top folder, the current folder itself is inserted after
                        // sorting, so it stays at position 0 as the up entry that onItemClick
                        // handles.
                        try {
                            if (!currentDir.getParent().equals(rootDir)) {
                                dataList.add(0, currentDir);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    @Override
    protected void showItems(ArrayList<File> data) {
        super.showItems(data);
        View layout = activity.getLayoutInflater().inflate(R.layout.layout_recycler_view, this, false);
        RecyclerView recyclerView = layout.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        fileAdapter = new FileListAdapter(activity, data) {
            @Override
            public boolean isAtRoot() {
                if (audioMode) {
                    return true;
                }
                String path = null;
                if (currentDir != null && rootDir != null) {
                    path = currentDir.getParent();
                }
                return !TextUtils.isEmpty(path) && path.equals(rootDir);
            }
        };
        recyclerView.setAdapter(fileAdapter);
        fileAdapter.setOnItemClickListener(this);
        setGravity(Gravity.TOP);
        addView(layout);
    }

    @Override
    public void onItemClick(View view, int position) {
        this.selectedIndex = position;
        boolean isDir;
        final File file = (File) fileAdapter.getItem(position);
        if (file != null && isMp3(file.getName())) {
            isDir = false;
            fileAdapter.setSelectedPosition(position);
            // With an AdActivity host, playback waits for the callback passed to b; otherwise it
            // starts at once.
            AdActivity adActivity = null;
            if (activity instanceof AdActivity) {
                adActivity = (AdActivity) activity;
            }
            if (adActivity != null) {
                adActivity.b(new AdDisplay() {
                    @Override
                    public void onDisplayResult(AdEventType event) {
                        // The path comes from the row at selectedIndex at the time the callback
                        // runs.
                        selectedPath = ((File) fileAdapter.getItem(selectedIndex)).getPath();
                        playback.play(selectedPath);
                        showTrimDialog(file);
                    }
                });
            } else {
                selectedPath = file.getPath();
                playback.play(selectedPath);
                showTrimDialog(file);
            }
        } else if (position != 0 || currentDir == null || rootDir == null
                || currentDir.getParent().equals(rootDir)) {
            isDir = true;
            currentDir = file;
        } else if (file != null) {
            // The first entry below the root stands for the current folder: go one level up
            isDir = true;
            currentDir = file.getParentFile();
        } else {
            isDir = false;
        }
        // Only folder mode reloads; the selection is cleared first so no highlight carries over to
        // the new list.
        if (isDir && !audioMode) {
            if (fileAdapter != null) {
                fileAdapter.clearSelection();
            }
            reloadFiles();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * Reads the duration metadata in milliseconds and truncates it to seconds, e.g. 215 900 ms
     * gives 215; any failure gives 0. The retriever is released in every case.
     */
    private int getDurationSeconds(final String path) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ValueParser.parseInt(duration, 0) / 1000;
        } catch (Throwable e) {
            return 0;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * The dialog's range starts as the whole file, ending at the duration in seconds. If the host
     * is not a FragmentActivity, or any other step fails, trimDialog stays null and playback is
     * not started from here.
     */
    private void showTrimDialog(File file) {
        try {
            FragmentActivity activity = (FragmentActivity) this.activity;
            trimEnd = getDurationSeconds(file.getPath());
            trimDialog = TrimAudioDialog.newInstance(file.getName(), trimEnd);
            trimDialog.setListener(this);
            trimDialog.show(activity.getSupportFragmentManager(), "dialog-trim");
            // Start playing the file
            onPlayStateChanged(true, false);
        } catch (Throwable t) {
            trimDialog = null;
        }
    }

    public abstract void onFileChosen(File file);

    public void releasePlayer() {
        playback.release();
    }

    public void finishWithCurrent() {
        finishWithResult(selectedPath);
    }

    /**
     * Puts the path under the "KEY_FILE_PATH" extra with RESULT_OK and closes the host activity;
     * the path is null when nothing was selected.
     */
    public void finishWithResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("KEY_FILE_PATH", path);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Returns false after moving one folder up and reloading; returns true in audio mode or when
     * the current folder is already the top one.
     */
    public boolean isAtRootElseGoUp() {
        if (!audioMode && (currentDir != null && rootDir != null) && !currentDir.getParent().equals(rootDir)) {
            currentDir = currentDir.getParentFile();
            reloadFiles();
            return false;
        }
        return true;
    }

    /**
     * Keeps visible directories and visible .mp3 files; an unreadable folder, where listFiles
     * gives null, yields an empty list.
     */
    private ArrayList<File> listFiles(File dir) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isHidden()) {
                    return false;
                } else if (file.isFile()) {
                    return isMp3(file.getName());
                } else if (file.isDirectory()) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        return files != null ? new ArrayList<>(Arrays.asList(files)) : new ArrayList<File>();
    }

    /**
     * Case-insensitive extension check using the default locale.
     */
    private boolean isMp3(String name) {
        return name.toLowerCase(Locale.getDefault()).endsWith(".mp3");
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying, boolean isSeeking) {
        if (isPlaying) {
            handler.removeCallbacks(progressTask, null);
            handler.postDelayed(progressTask, 500);
            playback.start();
        } else {
            handler.removeCallbacks(progressTask, null);
            playback.pause();
            if (trimDialog != null && !isSeeking) {
                trimDialog.showPaused();
            }
        }
    }

    @Override
    public void onConfirm() {
        onPlayStateChanged(false, false);
        confirmTrim();
    }

    @Override
    public void onRangeChanged(float start, float end, boolean hasSeek) {
        int trimStart = (int) start;
        int trimEnd = (int) end;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        int position = playback.getPosition() / 1000;
        if (end > 0 && position > end) {
            onPlayStateChanged(false, false);
        } else if (hasSeek) {
            playback.seekTo(trimStart);
        }
    }

    @Override
    public void onDialogDismissed() {
        handler.removeCallbacks(progressTask, null);
        trimDialog = null;
    }

    private void reloadFiles() {
        // Loads on a new thread and swaps the adapter contents on the UI thread. A null or empty
        // result keeps the old list and skips onFileChosen, and nothing is posted once the
        // activity is finishing or destroyed.
        new Thread(new Runnable() {
            ArrayList<File> result = null;

            @Override
            public void run() {
                try {
                    result = loadItems();
                } catch (Throwable ignored) {
                }
                if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && !result.isEmpty() && fileAdapter != null) {
                                fileAdapter.clearItems();
                                fileAdapter.addItems(result);
                                fileAdapter.notifyDataSetChanged();

                                onFileChosen(currentDir);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs an FFmpeg trim of one file and hands the output file to the callback once FFmpeg
     * finishes. The view is held weakly so the running task does not keep it alive; the
     * constructor shows a wait dialog on the calling thread.
     */
    private static class TrimTask extends AsyncTask<File, String, Void> {
        private WeakReference<ChooseFileTabView> viewRef;
        private FileResultCallback callback;

        TrimTask(ChooseFileTabView view, FileResultCallback callback) {
            viewRef = new WeakReference<>(view);
            this.callback = callback;
            ProgressDialogHelper.create(view.activity, view.activity.getString(R.string.dialog_message_wait)).show();
        }

        /**
         * 0 while FFmpeg reports progress and 1 after it finishes; onProgressUpdate uses it to
         * choose between updating the message and closing the dialog.
         */
        private int progressState;
        private File outputFile;

        @Override
        protected Void doInBackground(File... params) {
            ChooseFileTabView view = viewRef.get();
            if (ActivityUtils.isFinishingOrDestroyed(view.activity)) {
                return null;
            }
            FFmpegActivity activity = (FFmpegActivity) view.activity;
            // Any FFmpeg run still active is stopped before the new command starts.
            activity.killRunningFfmpeg();
            if (params[0] != null) {
                // Output goes to the ".audio" storage folder under the source's file name.
                File outputDir = StorageHelper.getStorageDir(view.activity, ".audio");
                outputFile = new File(outputDir, params[0].getName());
                // The bounds go in milliseconds; for example, 10 to 40 s cuts 30 s. The progress
                // callback gets that length as its total.
                activity.runFfmpegCommand(FFmpegActivity.buildTrimCommand(params[0].getPath(),
                        view.trimStart * 1000, view.trimEnd * 1000, outputFile.getPath()),
                        new ProgressTask((view.trimEnd - view.trimStart) * 1000) {
                    @Override
                    public void onProgress(float progress, long time) {
                        super.onProgress(progress, time);
                        progressState = 0;
                        publishProgress((int) progress + "%");
                    }

                    @Override
                    public void onFinish(long time) {
                        super.onFinish(time);
                        progressState = 1;
                        publishProgress();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            ChooseFileTabView view = viewRef.get();
            if (ActivityUtils.isFinishingOrDestroyed(view.activity)) {
                return;
            }
            if (progressState == 0 && progress.length > 0) {
                ProgressDialogHelper.get(view.activity).setMessage(progress[0]);
            } else if (progressState == 1) {
                ProgressDialogHelper.get(view.activity).dismiss();

                if (callback != null) {
                    callback.onResult(outputFile);
                }
            }
        }
    }

    /**
     * Trims only when the selected file exists, trimStart is not negative and the range is
     * positive: 10 to 40 trims, while 0 to 0 returns the original path. A range covering the whole
     * file still goes through FFmpeg. A host that is not an FFmpegActivity throws.
     */
    private void confirmTrim() {
        if (activity instanceof FFmpegActivity) {
            File file = new File(selectedPath != null ? selectedPath : "");
            boolean needTrim = file.exists() && trimStart > -1 && trimEnd - trimStart > 0;
            if (needTrim) {
                TaskExecutor.execute(new TrimTask(this, new FileResultCallback() {
                    // Falls back to the untrimmed selection when FFmpeg produced no output file.
                    @Override
                    public void onResult(File file) {
                        // Always finish
                        if (file != null && file.exists()) {
                            finishWithResult(file.getPath());
                        } else {
                            finishWithCurrent();
                        }
                    }
                }), new File[]{file});
            } else {
                finishWithCurrent();
            }
        } else {
            throw new IllegalStateException("Activity not extend from FFmpegActivity");
        }
    }

    private interface FileResultCallback {
        void onResult(File file);
    }
}
