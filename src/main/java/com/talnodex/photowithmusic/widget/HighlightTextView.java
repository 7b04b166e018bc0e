/*
 * Text view that, while highlighted, paints a filled circle in a fixed colour and then its text
 * over it. The circle is centred on the point (width, height) of the view, with a radius of 80% of
 * the smaller side.
 */
package com.talnodex.photowithmusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HighlightTextView extends AppCompatTextView {
    private float centerY, centerX, radius;
    private Paint highlightPaint;
    private boolean highlighted = false;

    public HighlightTextView(Context context) {
        this(context, null);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setColor(0xFF00D4FF);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.centerY = h;
        this.centerX = w;
        // For example, a 100×40 view gives centre (100,40) and radius 32.
        this.radius = Math.min(this.centerX, this.centerY) * 0.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With highlighted false, neither the circle nor the text is drawn.
        if (this.highlighted) {
            canvas.drawCircle(this.centerX, this.centerY, this.radius, this.highlightPaint);
            super.onDraw(canvas);
        }
    }

    public void setHighlighted(boolean value) {
        // Only stores the flag; the change appears at the next redraw.
        this.highlighted = value;
    }
}
