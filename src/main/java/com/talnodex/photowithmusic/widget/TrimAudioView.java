/*
 * Gives the audio variant of TrimView by overriding two of its hooks: isRoundedStyle reports
 * false, and the handle resource is the rectangular mp3 drag-handle drawable. Every constructor
 * passes straight through to TrimView.
 */
package com.talnodex.photowithmusic.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.talnodex.photowithmusic.R;

public class TrimAudioView extends TrimView {
    public TrimAudioView(Context context) {
        this(context, null);
    }

    public TrimAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrimAudioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean isRoundedStyle() {
        return false;
    }

    @Override
    public int getHandleResId() {
        return R.drawable.ic_rect_drag_mp3_18dp;
    }
}
