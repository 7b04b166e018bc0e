/*
 * Wraps one MediaPlayer for looping background music, created lazily on the first load and reused
 * afterwards. Loading is asynchronous: load sets the data source and calls prepareAsync, and
 * onPrepared later marks the player ready, starts it when autoPlay was requested, and forwards to
 * the optional listener. The prepared flag gates start and getPosition, so those calls do nothing
 * or return 0 until preparation finishes, and again after an error, reset or release.
 */
package com.talnodex.photowithmusic.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;

public final class AudioPlayer implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Null until the first load, and null again after release.
     */
    private MediaPlayer player;
    /**
     * Set only in onPrepared; cleared by onError, reset and release.
     */
    private boolean prepared;
    /**
     * Read in onPrepared, so it applies to the load that started the current preparation.
     */
    private boolean autoPlay;
    private MediaPlayer.OnPreparedListener listener;
    private String path;

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.listener = listener;
    }

    public void play(String path) {
        load(path, true);
    }

    /**
     * The listener replaces any earlier one and stays in place for later loads.
     */
    public void playWithListener(String path, boolean autoPlay, MediaPlayer.OnPreparedListener listener) {
        setOnPreparedListener(listener);
        load(path, autoPlay);
    }

    /**
     * An existing player is reset and reused. If setup throws, the player is released and dropped,
     * and the next load creates a new one.
     */
    public void load(String path, boolean autoPlay) {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Both callbacks come back to this object, which keeps the prepared flag in step
                // with the player.
                player.setOnPreparedListener(this);
                player.setOnErrorListener(this);
            } else {
                // Resetting returns the existing player to idle so setDataSource can be called
                // again; it also clears prepared.
                reset();
            }

            this.autoPlay = autoPlay;
            this.path = path;
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Throwable ex) {
            if (player != null) {
                player.release();
            }
            player = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;

        // autoPlay was stored by load before prepareAsync, so it reflects the request that led to
        // this callback.
        if (autoPlay)
            start();

        if (listener != null)
            listener.onPrepared(mediaPlayer);
    }

    public void start() {
        if (player == null || !prepared)
            return;

        try {
            if (!player.isPlaying()) {
                // Looping is set on every start, so the track repeats until it is paused or reset.
                player.setLooping(true);
                player.start();
            }
        } catch (Throwable ignored) {
        }
    }

    public void seekTo(int progress) {
        if (player != null) {
            try {
                // progress is in seconds and MediaPlayer expects milliseconds, so 12 becomes
                // 12000.
                player.seekTo(progress * 1000);
            } catch (Throwable ignored) {
            }
        }
    }

    public int getPosition() {
        if (player == null || !prepared)
            return 0;

        try {
            return player.getCurrentPosition();
        } catch (Throwable ignored) {
        }

        return 0;
    }

    public void pause() {
        if (player != null) {
            try {
                if (player.isPlaying())
                    player.pause();
            } catch (Throwable ignored) {
            }
        }
    }

    public void reset() {
        if (player != null) {
            try {
                player.reset();
                prepared = false;
            } catch (Throwable ignored) {
            }
        }
    }

    public void release() {
        if (player != null) {
            try {
                player.release();
                player = null;
                prepared = false;
            } catch (Throwable ignored) {
            }
        }
    }
}
