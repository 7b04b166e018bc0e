/*
 * Draws one frame of the slideshow preview onto a canvas that is as wide as the view allows, with
 * a 16:9 height. The frame comes from the shared BitmapSource instance. That instance is told the
 * view size on every measure and asked to draw at the current progress whenever setProgress
 * invalidates the view.
 */
package com.talnodex.photowithmusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BitmapSource;

public class PreviewVideoView extends View {
    private final BitmapSource renderer;
    private int progress = 0;

    public PreviewVideoView(Context context) {
        this(context, null);
    }

    public PreviewVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        renderer = BitmapSource.getInstance();
        init();
    }

    public PreviewVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        renderer = BitmapSource.getInstance();
        init();
    }

    private void init() {
        // Makes sure onDraw runs, since everything this view shows comes from the renderer.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // Height follows the width at a 16:9 ratio
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 1080 gives 607.5, which is truncated to 607.
        int height = (int) (width * 0.5625F);
        setMeasuredDimension(width, height);
        if (renderer != null) {
            renderer.setSize(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A negative progress draws nothing.
        if (renderer != null && progress >= 0) {
            renderer.draw(canvas, progress);
        }
    }

    public void setProgress(int position) {
        progress = position;
        invalidate();
    }
}
