/*
 * A frame layout that forces its own height to 16:9 of its measured width and then remeasures its
 * children at exactly that size.
 */
package com.talnodex.photowithmusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayoutView extends FrameLayout {
    public SquareLayoutView(Context context) {
        this(context, null);
    }

    public SquareLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the incoming specs, then again against the 16:9 size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows the width at a 16:9 ratio
        int width = getMeasuredWidth();
        // A measured width of 720 gives 405, and a width of 1000 gives 562 after 562.5 is
        // truncated.
        int height = (int) (width * 0.5625F);
        // EXACTLY specs make match_parent children fill the 16:9 box. The height the parent
        // offered has no effect on the final size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
