package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for UniversalMediaController of the UniversalVideoView library
 * (com.linsea:universalvideoview), which no repository serves: a bar at the bottom of the video
 * with play/pause, a seek bar and a full-screen toggle. The child given to it in the layout is the
 * error view, shown when the video can't be played. Only the members the app calls.
 */
public class UniversalMediaController extends FrameLayout {

    private final ImageButton playButton;
    private final SeekBar seekBar;
    private UniversalVideoView videoView;
    private View errorView;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x88000000);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(context);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        ImageButton scaleButton = new ImageButton(context);
        scaleButton.setImageResource(android.R.drawable.ic_menu_zoom);
        scaleButton.setBackgroundColor(Color.TRANSPARENT);
        scaleButton.setOnClickListener(v -> videoView.setFullscreen(!videoView.isFullscreen()));
        bar.addView(playButton);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(scaleButton);
        // The bar is added once and never hidden in this stub, unlike the library's controller,
        // which hides its controls after a few seconds without a touch and shows them again on a
        // tap.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        update();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            errorView = getChildAt(1);
            errorView.setVisibility(GONE);
        }
    }

    public void setOnErrorViewClick(View.OnClickListener listener) {
        if (errorView != null) {
            errorView.setOnClickListener(listener);
        }
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
        update();
    }

    void showError() {
        if (errorView != null) {
            errorView.setVisibility(VISIBLE);
        }
    }

    /** Shows the state of the video; repeats every half second while it plays. */
    void update() {
        removeCallbacks(progressUpdater);
        boolean playing = videoView != null && videoView.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        if (videoView != null) {
            seekBar.setMax(videoView.getDuration());
            seekBar.setProgress(videoView.getCurrentPosition());
        }
        if (playing) {
            postDelayed(progressUpdater, 500);
        }
    }
}
