/*
 * Manages a capped list of background music tracks and one shared AudioPlayer that plays either a
 * theme track or the current background track. addMusic appends a Quota holding a path and its
 * duration and updates the "[count/max]" badge and the hint. Each adapter row lets the user remove
 * its track or request playback from an offset equal to the sum of the earlier tracks' durations.
 * Theme and background playback exclude each other through themeMediaPath, currentMusicPath and
 * the visibility of themeLayout: playing background music clears the theme, and stopping the theme
 * restarts the background track. Callers hear about close taps, play requests and removals through
 * OnNavigationMusicListener.
 */
package com.talnodex.photowithmusic.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.activity.AudioPlayer;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.Quota;
import unnamed.ValueParser;

public class NavigationMusicView extends FrameLayout implements View.OnClickListener {
    /**
     * Default cap, replaced in initViews by a value derived from AppConfig.
     */
    private int maxMusicCount = 5;
    private final ArrayList<Quota> musicList = new ArrayList();
    private MusicAdapter adapter;
    private TextView badgeText;
    private RecyclerView musicRecycler;
    private TextView hintText;
    private View addMusicButton;
    private View themeLayout;
    private TextView musicTitleText;
    private OnNavigationMusicListener navigationListener;
    private String themeMediaPath;
    private String currentMusicPath;
    /**
     * One player serves both theme and background tracks, so starting one replaces the other.
     */
    private final AudioPlayer musicPlayer = new AudioPlayer();

    public NavigationMusicView(Context context) {
        this(context, null);
    }

    public NavigationMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    public NavigationMusicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.navigation_music_view, this);
        this.musicRecycler = this.findViewById(R.id.recycler_view);
        this.hintText = this.findViewById(R.id.text_hint);
        this.badgeText = this.findViewById(R.id.text_badge);
        this.addMusicButton = this.findViewById(R.id.layout_add_music);
        this.themeLayout = this.findViewById(R.id.layout_theme_sound);
        this.musicTitleText = this.findViewById(R.id.music_title);
        this.findViewById(R.id.image_close).setOnClickListener(this);
        // Integer division: a product of 1800 gives a cap of 10, while any product below 540 gives
        // at most 2 and falls back to 5.
        this.maxMusicCount = AppConfig.minItems * AppConfig.maxItems / 180;
        this.maxMusicCount = this.maxMusicCount <= 2 ? 5 : this.maxMusicCount;
        // The badge starts at zero tracks; addMusic and the row remove button rewrite it.
        this.badgeText.setText("[0/" + this.maxMusicCount + "]");
        this.musicRecycler.setHasFixedSize(true);
        // A vertical list, since LinearLayoutManager defaults to vertical orientation.
        this.musicRecycler.setLayoutManager(new LinearLayoutManager(context));
        this.adapter = new MusicAdapter();
        this.musicRecycler.setAdapter(this.adapter);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.image_close) {
            if (this.navigationListener != null) {
                this.navigationListener.onClose();
            }
        }
    }

    public void reset() {
        // Drops the listener, empties the track list and releases the shared player.
        this.navigationListener = null;
        this.musicList.clear();
        this.musicPlayer.release();
    }

    public ArrayList<Quota> getMusicList() {
        // Returns the live list, so changes made by a caller bypass the badge and adapter updates.
        return this.musicList;
    }

    public void setOnAddMusicListener(final OnClickListener listener) {
        ScaleClickHelper.attachScaleClick(this.addMusicButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are forwarded only while the list is below the cap; with 5 of 5 tracks the
                // tap is swallowed.
                if (NavigationMusicView.this.musicList.size() < NavigationMusicView.this.maxMusicCount && listener != null) {
                    listener.onClick(v);
                }

            }
        });
    }

    public void stopTheme() {
        // Stopping the theme loops the background track and passes no prepared listener.
        this.stopThemeMedia(true, null);
    }

    public void stopThemeMedia(boolean loop, final MediaPlayer.OnPreparedListener listener) {
        // The theme path is cleared even when the theme row is already hidden.
        this.themeMediaPath = null;
        // Background music restarts only when the theme row was showing; if currentMusicPath is
        // invalid, the player is reset instead.
        if (this.themeLayout.getVisibility() != GONE) {
            this.themeLayout.setVisibility(GONE);
            this.playBackgroundMusic(this.currentMusicPath, loop, listener);
        }

    }

    public void setThemeMediaPath(String filePath) {
        this.themeMediaPath = filePath;
    }

    public String getThemeMediaPath() {
        return this.themeMediaPath;
    }

    public int getDurationThemeMedia() {
        return this.getDurationMs(this.themeMediaPath);
    }

    public void playThemeMusic(String themeMusicPath, boolean isLoop, final MediaPlayer.OnPreparedListener listener) {
        // An invalid path resets the player and leaves themeMediaPath and the theme row unchanged.
        if (this.isValidMediaPath(themeMusicPath)) {
            this.musicPlayer.playWithListener(themeMusicPath, isLoop, listener);
            this.themeMediaPath = themeMusicPath;
            // The row always shows the fixed title "Music.mp3", not the file name.
            this.musicTitleText.setText("Music.mp3");
            this.themeLayout.setVisibility(VISIBLE);
        } else {
            this.musicPlayer.reset();
        }

    }

    public void clearMusic() {
        // Forgets both paths and resets the player, leaving the track list and the theme row as
        // they are.
        this.themeMediaPath = null;
        this.currentMusicPath = null;
        this.musicPlayer.reset();
    }

    public void playBackgroundMusic(String musicPath, boolean isLoop, final MediaPlayer.OnPreparedListener listener) {
        if (this.isValidMediaPath(musicPath)) {
            this.musicPlayer.playWithListener(musicPath, isLoop, listener);
            // Clearing themeMediaPath here makes getCurrentMediaPath return the background track
            // afterwards.
            this.themeMediaPath = null;
            this.currentMusicPath = musicPath;
            this.themeLayout.setVisibility(GONE);
        } else {
            this.musicPlayer.reset();
        }

    }

    public String getCurrentMediaPath() {
        // The theme path wins while its file exists; otherwise the background path is returned, or
        // null when neither file exists.
        if (this.isValidMediaPath(this.themeMediaPath)) {
            return this.themeMediaPath;
        } else {
            return this.isValidMediaPath(this.currentMusicPath) ? this.currentMusicPath : null;
        }
    }

    public void addMusic(String musicPath) {
        if (this.isValidMediaPath(musicPath)) {
            // An invalid path or a full list is ignored silently, with no callback.
            if (this.musicList.size() < this.maxMusicCount) {
                // The duration is measured once here and stored in the Quota; the row tap later
                // sums these stored values.
                if (this.musicList.add(new Quota(musicPath, this.getDurationMs(musicPath)))) {
                    int count = this.musicList.size();
                    this.adapter.notifyItemInserted(count - 1);
                    // count is at least 1 after a successful add, so the hint hides with the first
                    // track.
                    if (count > 0 && this.hintText.getVisibility() == VISIBLE) {
                        this.hintText.setVisibility(GONE);
                    }

                    this.badgeText.setText("[" + count + "/" + this.maxMusicCount + "]");
                    // Scrolls to the newly added last row.
                    this.musicRecycler.scrollToPosition(count - 1);
                }

            }
        }
    }

    /**
     * Returns 0 for a missing file or unreadable media. The duration is read in milliseconds.
     */
    public int getDurationMs(String musicPath) {
        if (!this.isValidMediaPath(musicPath)) {
            return 0;
        } else {
            int durationMs = 0;
            MediaMetadataRetriever retriever = null;

            try {
                // The retriever is created inside the try, so a failure while creating it or
                // setting the data source still reaches the finally block.
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(musicPath);
                // The duration metadata is a string of milliseconds, parsed with 0 passed as the
                // fallback.
                durationMs = ValueParser.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
            } catch (Throwable e) {
                // unreadable media counts as zero length
            } finally {
                try {
                    // Release runs even after a failure, and its own errors are ignored so the
                    // measured value is still returned.
                    if (retriever != null) {
                        retriever.release();
                    }
                } catch (Throwable e) {
                    ;
                }

            }

            return durationMs;
        }
    }

    private boolean isValidMediaPath(String path) {
        // A null or empty path, or one whose existence check throws, counts as invalid.
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                return file.exists();
            } catch (Throwable e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public void setOnNavigationMusicListener(OnNavigationMusicListener listener) {
        this.navigationListener = listener;
    }

    public void pausePlayer() {
        this.musicPlayer.pause();
    }

    public void seekMusic(int durationMs) {
        // The position is passed to the player in milliseconds.
        this.musicPlayer.seekTo(durationMs);
    }

    public void resumePlayer() {
        this.musicPlayer.start();
    }

    /**
     * Holds the title and the remove button of one row inflated from
     * R.layout.navigation_music_item.
     */
    private static class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView closeButton;

        MusicViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.music_title);
            this.closeButton = itemView.findViewById(R.id.image_close);
        }
    }

    private class MusicAdapter extends RecyclerView.Adapter<MusicViewHolder> {
        MusicAdapter() {
        }

        public MusicViewHolder createMusicHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(LayoutInflater.from(NavigationMusicView.this.getContext()).inflate(R.layout.navigation_music_item, parent, false));
        }

        public void bindMusicHolder(MusicViewHolder viewHolder, int position) {
            // Rows map one to one onto musicList entries; this list has no "none" row.
            Quota quota = NavigationMusicView.this.musicList.get(position);
            // getPath holds the full path given to addMusic; only the file name part is shown.
            File musicFile = new File(quota.getPath());
            viewHolder.titleText.setText(musicFile.getName());
            viewHolder.closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time because earlier removals shift the rows;
                    // the range check rejects a row that is no longer bound, which reports -1.
                    int bindingPosition = viewHolder.getAdapterPosition();
                    if (bindingPosition >= 0 && bindingPosition < NavigationMusicView.this.musicList.size()) {
                        // The list is updated before the adapter is notified, and the new count is
                        // then reported; addMusic never calls onCountChanged.
                        NavigationMusicView.this.musicList.remove(bindingPosition);
                        int count = NavigationMusicView.this.musicList.size();
                        NavigationMusicView.this.badgeText.setText("[" + count + "/" + NavigationMusicView.this.maxMusicCount + "]");
                        NavigationMusicView.this.hintText.setVisibility(count == 0 ? VISIBLE : GONE);
                        NavigationMusicView.this.adapter.notifyItemRemoved(bindingPosition);
                        if (NavigationMusicView.this.navigationListener != null) {
                            NavigationMusicView.this.navigationListener.onCountChanged(count);
                        }

                    }
                }
            });
            viewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NavigationMusicView.this.navigationListener != null) {
                        int index = viewHolder.getAdapterPosition();
                        int offsetMs = 0;
                        // The offset is the sum of getDuration over the tracks before the tapped one,
                        // e.g. 2500 and 3700 give 6200.
                        if (index > 0) {
                            int durationMs = 0;

                            // The loop stops before the tapped row, so the first row always starts
                            // at 0.
                            for (int pos = 0; pos < index; ++pos) {
                                Quota item = null;
                                if (pos < NavigationMusicView.this.musicList.size()) {
                                    item = NavigationMusicView.this.musicList.get(pos);
                                }

                                if (item != null) {
                                    durationMs += item.getDuration();
                                }
                            }

                            offsetMs = durationMs;
                        }

                        // Integer division drops the remainder; for example, 6200 ms becomes 6
                        // seconds.
                        NavigationMusicView.this.navigationListener.onPlay(offsetMs / 1000, viewHolder.getAdapterPosition());
                    }

                }
            });
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createMusicHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            this.bindMusicHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return NavigationMusicView.this.musicList.size();
        }
    }

    /**
     * Implemented by the host to hear about close taps, row taps and row removals.
     */
    public interface OnNavigationMusicListener {
        void onClose();

        /**
         * offsetSeconds is the total length of the tracks before position, in whole seconds.
         */
        void onPlay(int offsetSeconds, int position);

        /**
         * Called with the remaining number of tracks after a row is removed.
         */
        void onCountChanged(int count);
    }
}
