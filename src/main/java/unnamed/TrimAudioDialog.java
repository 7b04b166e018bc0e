/*
 * Lets the user trim a track while the caller plays it; the dialog only keeps the range and a
 * playing flag, and tells the Listener what the user does. newInstance stores the title and
 * duration in the arguments and sets end to the full length. onViewCreated then wires the views
 * and reapplies whatever setPlaying, setRange or showPaused left in the fields before the views
 * existed. The TrimView callbacks arrive in order: onStartDrag asks the listener to pause,
 * onEndDrag previews the new value, and onTrimFinished stores the range and asks for a resume.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talnodex.photowithmusic.activity.Tooltip;
import com.talnodex.photowithmusic.widget.TrimAudioView;
import com.talnodex.photowithmusic.widget.TrimView;

/**
 * Trims a track: a play/pause button, the range over the track's seconds on a TrimAudioView, the
 * playing position and a confirm button. The caller plays the track; the dialog opens in the
 * playing state and tells the listener what the user does. A held handle shows its time in a
 * Tooltip above it.
 */
public class TrimAudioDialog extends DialogFragment implements TrimView.OnTrimListener
{
    public interface Listener
    {
        void onPlayStateChanged(boolean isPlaying, boolean isSeeking);

        void onConfirm();

        void onRangeChanged(float start, float end, boolean hasSeek);

        void onDialogDismissed();
    }

    private Listener listener;
    /**
     * Drags never clear this flag, so onTrimFinished can still tell whether to ask the listener to
     * resume.
     */
    private boolean playing = true;
    private float start;
    private float end;
    private TrimAudioView trimView;
    private TextView rangeText;
    private TextView positionText;
    private ImageButton playButton;
    private Tooltip tooltip;

    public static TrimAudioDialog newInstance(String title, int seconds)
    {
        TrimAudioDialog dialog = new TrimAudioDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("duration", seconds);
        dialog.setArguments(args);
        // start stays 0, so the first setRange in onViewCreated selects the whole track; for
        // example, 20 s shows 00:00 - 00:20.
        dialog.end = seconds;
        return dialog;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_trim_audio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.trim_title)).setText(requireArguments().getString("title"));
        rangeText = view.findViewById(R.id.trim_range);
        positionText = view.findViewById(R.id.trim_position);
        playButton = view.findViewById(R.id.trim_play);
        trimView = view.findViewById(R.id.trim_view);
        tooltip = new Tooltip(view);
        trimView.setDuration(requireArguments().getInt("duration"));
        trimView.setOnTrimListener(this);
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the flag and the icon change here; the playback itself is left to the
                // listener, which is told isSeeking false.
                setPlaying(!playing);
                if (listener != null)
                {
                    listener.onPlayStateChanged(playing, false);
                }
            }
        });
        view.findViewById(R.id.trim_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onConfirm();
                }
                // Dismissing also runs onDismiss, so the listener gets onDialogDismissed right
                // after onConfirm.
                dismissAllowingStateLoss();
            }
        });
        // These reapply the fields, because calls made before the view existed only stored their
        // values.
        setPlaying(playing);
        setRange(start, end);
    }

    /**
     * Shows the range on the handles, once the view has its size.
     */
    public void setRange(final float start, final float end)
    {
        this.start = start;
        this.end = end;
        // Before onViewCreated only the fields are set, and onViewCreated calls this again with
        // them.
        if (trimView != null)
        {
            showRange(start, end);
            // The label updates at once, while the handles move on a later main-looper turn.
            trimView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    trimView.setTime(start, end);
                }
            });
        }
    }

    private void showRange(float start, float end)
    {
        // The long casts cut to whole seconds, so 5.7 to 12.3 shows as 00:05 - 00:12.
        rangeText.setText(DateUtils.formatElapsedTime((long) start) + " - " + DateUtils.formatElapsedTime((long) end));
    }

    public void setProgress(int seconds)
    {
        if (positionText != null)
        {
            positionText.setText(DateUtils.formatElapsedTime(seconds));
        }
    }

    public void showPaused()
    {
        // Unlike the play button, this does not notify the listener.
        setPlaying(false);
    }

    private void setPlaying(boolean playing)
    {
        this.playing = playing;
        if (playButton != null)
        {
            playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    @Override
    public void onStartDrag(View v, int sx, int sy, float val, boolean left)
    {
        showTooltip(v, sx, sy, val);
        // playback holds still while a handle is held
        if (playing && listener != null)
        {
            // The playing field stays true, so once the drag ends onTrimFinished asks the listener
            // to play again.
            listener.onPlayStateChanged(false, true);
        }
    }

    @Override
    public void onEndDrag(View v, int ex, int ey, float val, boolean left)
    {
        showTooltip(v, ex, ey, val);
        // Only the dragged handle's value is new; the other end comes from the stored range. For
        // example, the left handle dragged to 5 with end 20 shows 00:05 - 00:20. The fields change
        // only in onTrimFinished.
        showRange(left ? val : start, left ? end : val);
    }

    private void showTooltip(View v, int x, int y, float seconds)
    {
        tooltip.setText(DateUtils.formatElapsedTime((long) seconds));
        tooltip.showAt(v, x, y);
    }

    @Override
    public void onTrimFinished(float start, float end, boolean leftOnly)
    {
        tooltip.dismiss();
        this.start = start;
        this.end = end;
        showRange(start, end);
        if (listener != null)
        {
            // leftOnly reaches the listener as its hasSeek argument.
            listener.onRangeChanged(start, end, leftOnly);
            if (playing)
            {
                listener.onPlayStateChanged(true, false);
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog)
    {
        super.onCancel(dialog);
        if (listener != null)
        {
            // A cancel (back or a tap outside) reports paused, and onDismiss then follows as well.
            listener.onPlayStateChanged(false, false);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (listener != null)
        {
            listener.onDialogDismissed();
        }
    }
}
