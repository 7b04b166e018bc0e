package unnamed;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.talnodex.photowithmusic.activity.AudioPlayer;

import java.io.File;

/**
 * Plays a track in a TrimAudioDialog and keeps the range the user picks, in milliseconds. The
 * range spans at most maxMs when maxMs is positive; left whole, it ends at the track's length.
 * Confirming calls onConfirm.
 */
public abstract class AudioTrimTask
{
    private final FragmentActivity activity;
    private final String path;
    private final long maxMs;
    private final AudioPlayer player = new AudioPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TrimAudioDialog dialog;
    private int startMs;
    private int endMs;
    private int totalMs;

    /**
     * Moves the dialog's position twice a second, and pauses once playback passes the range.
     */
    private final Runnable progressTask = new Runnable()
    {
        @Override
        public void run()
        {
            int position = player.getPosition();
            if (position > endMs)
            {
                listener.onPlayStateChanged(false, false);
            }
            else
            {
                dialog.setProgress(position / 1000);
                handler.postDelayed(this, 500);
            }
        }
    };

    public AudioTrimTask(FragmentActivity activity, String path, long maxMs)
    {
        this.activity = activity;
        this.path = path;
        this.maxMs = maxMs;
    }

    public void show()
    {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever())
        {
            retriever.setDataSource(path);
            totalMs = ValueParser.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
        }
        catch (Throwable e)
        {
            totalMs = 0;
        }
        startMs = 0;
        endMs = maxMs > 0 && maxMs < totalMs ? (int) maxMs : totalMs;
        dialog = TrimAudioDialog.newInstance(new File(path).getName(), totalMs / 1000);
        dialog.setListener(listener);
        dialog.setRange(0, endMs / 1000f);
        dialog.show(activity.getSupportFragmentManager(), "dialog-trim");
        player.play(path);
        listener.onPlayStateChanged(true, false);
    }

    public void pause()
    {
        if (dialog != null)
        {
            listener.onPlayStateChanged(false, false);
        }
    }

    public void release()
    {
        handler.removeCallbacks(progressTask);
        player.release();
    }

    public abstract void onConfirm();

    private final TrimAudioDialog.Listener listener = new TrimAudioDialog.Listener()
    {
        @Override
        public void onPlayStateChanged(boolean isPlaying, boolean isSeeking)
        {
            handler.removeCallbacks(progressTask);
            if (isPlaying)
            {
                player.start();
                handler.postDelayed(progressTask, 500);
            }
            else
            {
                player.pause();
                if (!isSeeking)
                {
                    dialog.showPaused();
                }
            }
        }

        @Override
        public void onRangeChanged(float start, float end, boolean hasSeek)
        {
            startMs = (int) (start * 1000);
            // the end handle at the far right keeps the track's full length
            endMs = end >= totalMs / 1000 ? totalMs : (int) (end * 1000);
            if (maxMs > 0 && endMs - startMs > maxMs)
            {
                endMs = startMs + (int) maxMs;
                dialog.setRange(start, endMs / 1000f);
            }
            if (hasSeek)
            {
                player.seekTo((int) start);
            }
        }

        @Override
        public void onDialogDismissed()
        {
            handler.removeCallbacks(progressTask);
        }

        @Override
        public void onConfirm()
        {
            onPlayStateChanged(false, false);
            AudioTrimTask.this.onConfirm();
        }
    };

    public String getPath()
    {
        return path;
    }

    public int getStartMs()
    {
        return startMs;
    }

    public int getEndMs()
    {
        return endMs;
    }

    public int getTotalMs()
    {
        return totalMs;
    }
}
