/*
 * Shows an add-sound button that hands taps to an outside listener, and a sound row that takes its
 * place while a sound is set. Deleting the sound clears the stored path, switches back to the add
 * button and releases the media player. getSoundPath only returns a file that exists on disk.
 */
package com.talnodex.photowithmusic.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnodex.photowithmusic.R;

import java.io.File;

public class NavigationSoundView extends LinearLayout implements View.OnClickListener {
    private View.OnClickListener itemAddSoundListener;
    private String soundPath;
    private int mediaDuration;
    private TextView addSoundButton;
    private View layoutSound;
    private TextView soundTitle;
    private MediaPlayer mediaPlayer;

    public NavigationSoundView(Context context) {
        this(context, null);
    }

    public NavigationSoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationSoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationSoundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.navigation_sound_view, this);
        addSoundButton = findViewById(R.id.btn_add_sound);
        layoutSound = findViewById(R.id.layout_sound);
        soundTitle = findViewById(R.id.sound_title);
        // The view starts with the add button showing and the sound row hidden, the same state
        // that delete returns to.
        addSoundButton.setVisibility(VISIBLE);
        layoutSound.setVisibility(GONE);
        // Both buttons route to onClick on this view. The add button gets the scaling click effect
        // and delete gets a plain listener.
        ScaleClickHelper.attachScaleClick(addSoundButton, this);
        findViewById(R.id.btn_delete_sound).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two buttons are told apart by view id.
        switch (v.getId()) {
            case R.id.btn_add_sound:
                if (itemAddSoundListener != null) {
                    itemAddSoundListener.onClick(v);
                }
                break;
            case R.id.btn_delete_sound:
                // With the path cleared, getSoundPath returns null from now on.
                soundPath = null;
                addSoundButton.setVisibility(VISIBLE);
                layoutSound.setVisibility(GONE);
                releasePlayer();
                break;
        }
    }

    public void setOnItemAddSoundListener(OnClickListener l) {
        itemAddSoundListener = l;
    }

    /**
     * Returns null when no path is set or when no file exists at that path.
     */
    public File getSoundPath() {
        if (soundPath != null) {
            File file = new File(soundPath);
            if (file.exists()) {
                return file;
            }
        }

        return null;
    }

    public int getMediaDuration() {
        return mediaDuration;
    }

    private void releasePlayer() {
        // reset is called before release. Any exception from either call is swallowed, so deleting
        // the sound never throws from here.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (Exception e) {
        }
    }

}
