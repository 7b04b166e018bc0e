/*
 * Lists the video files kept in the app's folder on external storage, newest first, and lets the
 * user open, share or delete them. loadItems reads the directory and wraps each matching file as
 * an AudioTrack carrying a size-and-date info line and a duration text. showItems builds the
 * RecyclerView and VideoListAdapter and then clears initialLoad. After that, every regain of
 * window focus reloads the list on a background thread and swaps the adapter contents on the UI
 * thread. A row tap goes through the activity's AdDisplay callback before ActivityShare opens, and
 * the delete button removes both the file and its row only after the user confirms.
 */
package com.talnodex.photowithmusic.tabview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.activity.ActivityShare;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import unnamed.AdConfig;
import unnamed.AdDisplay;
import unnamed.AdEventType;
import unnamed.ActivityUtils;
import unnamed.AppConfig;
import unnamed.AudioTrack;
import unnamed.MediaScanner;
import unnamed.BaseRecyclerAdapter;
import unnamed.StorageHelper;
import unnamed.StringUtils;
import unnamed.ValueParser;
import unnamed.VideoListAdapter;

public class MyVideoTabView extends AbstractTabView<AudioTrack> implements BaseRecyclerAdapter.ItemClickListener {

    /**
     * Null until showItems runs, so the click handler and the async reload both check it before
     * use.
     */
    private VideoListAdapter videoAdapter;
    /**
     * Resolved once in the constructor; a later reload rereads this same directory.
     */
    private File videoDirectory;
    /**
     * True from construction until showItems runs, so focus changes before the first list is shown
     * start no background reload.
     */
    private boolean initialLoad;

    public MyVideoTabView(Activity activity) {
        super(activity);
        // Both fields are assigned before getData(), so they already hold their values for any
        // loading that getData starts.
        this.videoDirectory = StorageHelper.getExternalStorageDir(activity, AppConfig.appFolder);
        initialLoad = true;
        getData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus (hasFocus false) never reloads; a reload only happens on a regain of focus
        // after the first display.
        if (hasFocus && !initialLoad) {
            loadVideosAsync();
        }
    }

    @Override
    protected ArrayList<AudioTrack> loadItems() {
        ArrayList<AudioTrack> videoTrackArrayList = new ArrayList<>();
        // A missing path or a plain file yields an empty list.
        if (videoDirectory.isDirectory()) {
            // The match is on the name only and must be all lower or all upper case, so "clip.mp4"
            // passes but "clip.Mp4" does not.
            File[] videoFiles = videoDirectory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String filename) {

                    return isVideoFile(filename);

                }
            });
            // File.listFiles returns null on an I/O error, which leaves the list empty.
            if (videoFiles != null) {
                for (final File videoFile : videoFiles) {
                    // The info line holds the formatted size, then the last-modified day as
                    // dd/MM/yyyy. A new formatter per file keeps SimpleDateFormat state unshared,
                    // since loadItems also runs on the thread from loadVideosAsync.
                    String fileInfo = StringUtils.formatByteSize(videoFile.length()) + " - " + new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(videoFile.lastModified()));
                    AudioTrack audioTrack = new AudioTrack();
                    audioTrack.setFile(videoFile);
                    audioTrack.setInfo(fileInfo);
                    // If the retriever throws, the track keeps no duration text at all, not even
                    // "n/a".
                    readDuration(videoFile.getPath(), audioTrack);
                    videoTrackArrayList.add(audioTrack);
                }
            }
            if (!videoTrackArrayList.isEmpty()) {
                try {
                    // The sort is by last-modified time, descending, because t2 is compared to t1.
                    // Files stamped 2000 and 1000 come out as 2000 first. Equal times keep their
                    // listing order, since Collections.sort is stable.
                    Collections.sort(videoTrackArrayList, new Comparator() {
                        /**
                         * Compares its two arguments for order.  Returns a negative integer,
                         * zero, or a positive integer as the first argument is less than, equal
                         * to, or greater than the second.<p>
                         * <p>
                         * In the foregoing description, the notation
                         * {@code sgn(}<i>expression</i>{@code )} designates the mathematical
                         * <i>signum</i> function, which is defined to return one of {@code -1},
                         * {@code 0}, or {@code 1} according to whether the value of
                         * <i>expression</i> is negative, zero, or positive, respectively.
                         *
                         * @param o1 the first object to be compared.
                         * @param o2 the second object to be compared.
                         * @return a negative integer, zero, or a positive integer as the
                         * first argument is less than, equal to, or greater than the
                         * second.
                         * @throws NullPointerException if an argument is null and this
                         *                              comparator does not permit null arguments
                         * @throws ClassCastException   if the arguments' types prevent them from
                         *                              being compared by this comparator.
                         */
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareTracks((AudioTrack) o1, (AudioTrack) o2);
                        }

                        public int compareTracks(AudioTrack p1, AudioTrack p2) {
                            File f1 = p1.getFile();
                            File f2 = p2.getFile();
                            Long t1 = f1.lastModified();
                            Long t2 = f2.lastModified();
                            return t2.compareTo(t1);
                        }
                    });
                } catch (Throwable e) {
                }
            }
        }
        return videoTrackArrayList;
    }

    @Override
    protected void showItems(ArrayList<AudioTrack> items) {
        super.showItems(items);
        // Each call builds a new RecyclerView and adds it to this view.
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        videoAdapter = new VideoListAdapter(activity, items) {
            @Override
            public void onChildClick(View view, AudioTrack item, int position) {
                if (item != null && view != null) {
                    int viewId = view.getId();
                    // Delete and share are told apart by the clicked child's view id; any other
                    // child id does nothing.
                    if (viewId == R.id.buttonDelete) {
                        File file = item.getFile();
                        // A file that is already gone from disk gets no prompt.
                        if (file != null && file.exists()) {
                            confirmDelete(item, position);
                        }
                    } else if (viewId == R.id.buttonShare) {
                        ActivityShare.shareVideo(MyVideoTabView.this.activity, null, item.getFile());
                    }
                }
            }
        };
        // Whole-row taps come to onItemClick, while the buttons inside a row go to onChildClick
        // above.
        videoAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(videoAdapter);
        setGravity(Gravity.TOP);
        addView(recyclerView);
        // Clearing the flag here is what lets onWindowFocusChanged start reloads.
        initialLoad = false;
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (videoAdapter != null) {
            ((AdActivity) activity).b(new AdDisplay() {
                @Override
                public void onDisplayResult(AdEventType result) {
                    if (videoAdapter != null) {
                        final AudioTrack track = (AudioTrack) videoAdapter.getItem(position);
                        if (track != null) {
                            if (track.getFile() != null && track.getFile().exists()) {
                                // The file path travels as the "path" extra, with request code
                                // 1005.
                                activity.startActivityForResult(new Intent(activity, ActivityShare.class).putExtra("path", track.getFile().getPath()), 1005);
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // no-op
    }

    /**
     * Shows a dialog that can't be cancelled by tapping outside it; the negative button has no
     * listener and just dismisses. On confirm, the row at position is removed only if
     * File.delete() returns true. The deleted file is then passed to MediaScanner, and any
     * exception is swallowed, leaving the list as it was.
     */
    private void confirmDelete(final AudioTrack track, final int position) {
        new WeakAlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(track.getFile().getName())
                .setMessage(R.string.dialog_message_delete)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (track.getFile().delete()) {
                                videoAdapter.removeItem(position);
                                videoAdapter.notifyItemRemoved(position);
                                MediaScanner.scanFile(activity, track.getFile());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                })
                .show();
    }

    /**
     * Uses exact, case-sensitive suffix checks for four extensions, each in lower or upper case.
     */
    private boolean isVideoFile(String fileName) {
        return fileName.endsWith(".mp4")
                || fileName.endsWith(".MP4")
                || fileName.endsWith(".avi")
                || fileName.endsWith(".AVI")
                || fileName.endsWith(".mkv")
                || fileName.endsWith(".MKV")
                || fileName.endsWith(".mpeg")
                || fileName.endsWith(".MPEG");
    }

    /**
     * Reads the duration in milliseconds, with 0L passed as the parse fallback. A positive value
     * is shown in whole seconds: 125000 ms gives 125 s, formatted as "02:05". Zero or a negative
     * value gives "n/a". Any Throwable leaves the track's duration text unset.
     */
    private void readDuration(String path, AudioTrack track) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            long duration = ValueParser.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0L);
            if (duration > 0) {
                // Integer division drops the leftover milliseconds, so 1999 ms shows as one
                // second.
                track.setDurationText(DateUtils.formatElapsedTime(duration / 1000));
            } else {
                track.setDurationText("n/a");
            }
        } catch (Throwable ignored) {
        }
        // Release sits outside the try so it still runs when setDataSource throws, as long as the
        // retriever was constructed.
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Starts a new thread on each call, so back-to-back focus gains can run overlapping loads. If
     * loadItems throws, items stays null and the UI is left unchanged.
     */
    private void loadVideosAsync() {
        new Thread(new Runnable() {
            ArrayList<AudioTrack> items = null;

            @Override
            public void run() {
                try {
                    items = loadItems();
                } catch (Throwable e) {
                }
                // The UI update is skipped once the activity is finishing or destroyed.
                if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (items != null) {
                                // An empty result also clears the rows already shown.
                                if (items.isEmpty()) {
                                    ((AdActivity) activity).b(-AdConfig.offset / 2);
                                }
                                // The adapter's contents are replaced wholesale and then fully
                                // redrawn, not diffed.
                                if (videoAdapter != null) {
                                    videoAdapter.clearItems();
                                    videoAdapter.addItems(items);
                                    videoAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }

            }
        }).start();
    }
}
