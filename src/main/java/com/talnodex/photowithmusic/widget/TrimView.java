/*
 * Draws a horizontal trim bar with two handle bitmaps that the user drags to pick a start value
 * and an end value within 0..duration. onSizeChanged loads the handle image and places the handles
 * at the two edges. onDraw and onTouchEvent then read and move those positions, so both expect a
 * size pass to have run first. A handle maps to a value as x/usableWidth*duration for the start
 * and (x - thumbWidth)/usableWidth*duration for the end, and the setters apply the inverse. Drag
 * start, progress and finish are reported through OnTrimListener.
 */
package com.talnodex.photowithmusic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talnodex.photowithmusic.R;

public class TrimView extends View {

    /**
     * sx and ex are the dragged handle's centre x in window coordinates, sy and ey are the view's
     * window top, val is the handle's value, and left is true for the start handle. onEndDrag is
     * sent on every move, not only when the drag ends.
     */
    public interface OnTrimListener {
        void onStartDrag(View v, int sx, int sy, float val, boolean left);
        void onEndDrag(View v, int ex, int ey, float val, boolean left);
        /**
         * leftOnly is true when the start handle was the one held when the finger lifted.
         */
        void onTrimFinished(float start, float end, boolean leftOnly);
    }

    // properties
    private float duration;

    // colors
    private int secondColor;
    private int primaryColor;

    // selection
    private boolean startPressed;
    /**
     * These flags record which handles the current gesture holds. Both can be true after a press
     * on overlapping handles, until the first move picks one.
     */
    private boolean endPressed;
    private float lastTouchX;
    /**
     * These are the clamp limits for each handle's x. The start minimum and end maximum are fixed
     * at the edges by onSizeChanged. The other two are recomputed on each press so the handles
     * cannot overlap.
     */
    private float startMinX;
    private float startMaxX;
    private float endMinX;
    private float endMaxX;
    /**
     * These hold the last values committed by a finished drag or by setDuration. The getters
     * return these, not the live handle positions.
     */
    private float durationStart;
    private float durationEnd;
    /**
     * This is the track width left after both handle widths, and it divides every
     * position-to-value mapping. Example: a 500 px view with 50 px handles gives 400.
     */
    private float usableWidth;

    private Paint paint;
    /**
     * Bounds of the background track. clearSelection sets it to null, and onSizeChanged then
     * leaves it null.
     */
    private RectF selectionRect;
    private float cornerRadius;

    // thumbs
    private Bitmap thumbBitmap;
    private float thumbWidth;
    private float thumbHeight;
    private PointF startThumb;
    private PointF endThumb;

    // data
    private OnTrimListener trimListener;

    public TrimView(Context context) {
        this(context, null);
    }

    public TrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TrimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setOnTrimListener(OnTrimListener trimListener) {
        this.trimListener = trimListener;
    }

    private void init(Context ctx) {
        selectionRect = new RectF();
        cornerRadius = 4f;
        duration = 100;
        durationStart = 0;
        durationEnd = duration;

        // measure and init sizes
        cornerRadius = ctx.getResources().getDisplayMetrics().density * 4f;

        // color
        secondColor = ContextCompat.getColor(ctx, R.color.colorSecond);
        primaryColor = ContextCompat.getColor(ctx, R.color.colorPrimary);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        // The line style draws with a stroke as wide as the corner radius, which is 4 dp in
        // pixels. isRoundedStyle returns true here, so the paint stays filled unless a subclass
        // overrides it.
        if(!isRoundedStyle()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(cornerRadius);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rounded style draws a filled track. The other style draws two lines through the
        // vertical centre.
        if(isRoundedStyle()) {
            drawRectSelection(canvas, getWidth(), getHeight());
        }else{
            drawLineSelection(canvas, getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        try {
            // The handle bitmap is loaded once and kept across size changes. If loading fails, the
            // handle size stays 0 and no handles are drawn.
            if(thumbBitmap == null) {
                thumbBitmap = loadHandleBitmap(getContext(), getHandleResId());
                if(thumbBitmap != null){
                    thumbWidth = thumbBitmap.getWidth();
                    thumbHeight = thumbBitmap.getHeight();
                }
            }
        }catch (Throwable ignore) {
        }

        // move thumbs to initial positions
        startThumb = new PointF(0f,(h - thumbHeight) / 2f);
        // Every size change puts both handles back at the edges, vertically centred, which drops
        // any earlier selection.
        endThumb = new PointF(w - thumbWidth, (h - thumbHeight) / 2f);

        // calculate border limits
        startMinX = startThumb.x;
        endMaxX = endThumb.x;
        // The end handle's left edge sits at w - thumbWidth. That maps to (w -
        // 2*thumbWidth)/usableWidth, which is 100% of the duration.
        usableWidth = w - (thumbWidth * 2);

        // configure selectionRect
        float offsetY = (h - thumbHeight) / 2f;
        float bottom = h - offsetY;
        // The track spans the full width and one handle's height, centred vertically.
        if(isRoundedStyle() && selectionRect != null) selectionRect.set(1f, offsetY, w, bottom);
    }

    public void clearSelection() {
        selectionRect = null;
        invalidate();
    }

    // load trim thumb
    private Bitmap loadHandleBitmap(Context context, int resId) {
        try {
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            // A BitmapDrawable's own bitmap is returned as it is. Any other drawable with a size
            // is rendered into a new ARGB_8888 bitmap of its intrinsic size.
            if(drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                if(drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmap = (BitmapDrawable) drawable;
                    if (bitmap.getBitmap() != null) {
                        return bitmap.getBitmap();
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            }
            // A drawable with no intrinsic size falls back to decoding the default handle
            // resource. Any exception yields null.
            return BitmapFactory.decodeResource(getResources(), R.drawable.ic_rect_drag_mp3_24dp);
        }catch(Throwable ignore) {}
        return null;
    }

    private void drawLineSelection(Canvas canvas, float width, float height) {
        // The selected span runs from the centre of one handle to the centre of the other.
        float left = startThumb.x + (thumbWidth / 2f);
        float right = endThumb.x + (thumbWidth / 2f);
        paint.setColor(secondColor);
        canvas.drawLine(0, height / 2f, width, height / 2f, paint);
        paint.setColor(primaryColor);
        canvas.drawLine(left, height / 2f, right, height / 2f, paint);
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            canvas.drawBitmap(thumbBitmap, startThumb.x, startThumb.y, null);
            canvas.drawBitmap(thumbBitmap, endThumb.x, endThumb.y, null);
        }
    }

    private void drawRectSelection(Canvas canvas, float width, float height) {
        float left = startThumb.x + (thumbWidth / 2f);
        float top = (height - thumbHeight) / 2f;
        float right = endThumb.x + (thumbWidth / 2f);
        float bottom = height - top;
        paint.setColor(secondColor);
        // The track is drawn first in the second colour, then the selected span in the primary
        // colour over it, then the handles on top.
        if(selectionRect != null) canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, paint);
        paint.setColor(primaryColor);
        canvas.drawRect(left, top, right, bottom, paint);
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            canvas.drawBitmap(thumbBitmap, startThumb.x, startThumb.y, null);
            canvas.drawBitmap(thumbBitmap, endThumb.x, endThumb.y, null);
        }
    }

    private boolean isTouchingHandle(float touchX, float touchY, PointF thumb) {
        // A horizontal hit must fall strictly inside the handle bitmap. Vertically the hit area is
        // widened by 20 px above and below for an easier grab.
        float border = 20;
        return touchX < thumb.x + thumbWidth
                && touchX > thumb.x
                && touchY < thumb.y + thumbHeight + border
                && touchY > thumb.y - border;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX;
        PointF thumb;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (isTouchingHandle(event.getX(), event.getY(), startThumb)) {
                    startPressed = true;
                    // The start handle can move right until its right edge meets the end handle's
                    // left edge.
                    startMaxX = endThumb.x - thumbWidth;
                    float percent = startThumb.x / usableWidth * 100f;
                    // Reports the drag start with the handle's current value. Example: x 100 over
                    // a usable width of 400 with duration 100 gives 25.
                    dispatchTrimEvent(true, (int) startThumb.x, percentToValue(percent, 0f, duration), true);
                }
                if (isTouchingHandle(event.getX(), event.getY(), endThumb)) {
                    endPressed = true;
                    // Mirror limit: the end handle's left edge stops at the start handle's right
                    // edge.
                    endMinX = startThumb.x + thumbWidth;
                    float percent = (endThumb.x - thumbWidth) / usableWidth * 100f;
                    dispatchTrimEvent(true, (int) endThumb.x, percentToValue(percent, 0f, duration), false);
                }
                // Stops a scrolling parent from taking the gesture, but only when a handle is
                // held.
                disallowParentIntercept();
                if(!startPressed && !endPressed){
                    // Returning false for a press outside both handles leaves the rest of the
                    // gesture to other views.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                float diffX = touchX - lastTouchX;
                // Both overlapping handles were hit. A rightward first move picks the end handle
                // and a leftward one picks the start handle. A zero move keeps both.
                if (startPressed && endPressed) {
                    if (diffX > 0) {
                        endPressed = true;
                        startPressed = false;
                    }else if (diffX < 0) {
                        startPressed = true;
                        endPressed = false;
                    }
                }

                if (startPressed) {
                    thumb = startThumb;
                    // The handle moves by the finger's change since the last event and is then
                    // clamped. lastTouchX is reset to the finger even when clamped, so moving back
                    // moves the handle off the limit at once.
                    thumb.x += diffX;
                    if (thumb.x <= startMinX) {
                        thumb.x = startMinX;
                    }
                    if (thumb.x >= startMaxX) {
                        thumb.x = startMaxX;
                    }
                    lastTouchX = event.getX();

                    float percent = thumb.x / usableWidth * 100f;
                    notifyTrimProgress((int)thumb.x, percentToValue(percent, 0f, duration), true);
                }

                if (endPressed) {
                    thumb = endThumb;
                    thumb.x += diffX;
                    if (thumb.x <= endMinX) {
                        thumb.x = endMinX;
                    } else if (thumb.x >= endMaxX) {
                        thumb.x = endMaxX;
                    }
                    lastTouchX = event.getX();

                    float percent = (thumb.x - thumbWidth) / usableWidth * 100f;
                    notifyTrimProgress((int)thumb.x, percentToValue(percent, 0f, duration), false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // notify trim finished
                if(trimListener != null) {
                    float startPercent = startThumb.x / usableWidth * 100f;
                    float endPercent = (endThumb.x - thumbWidth) / usableWidth * 100f;
                    float start = percentToValue(startPercent, 0, duration);
                    float end = percentToValue(endPercent, 0, duration);
                    // Only a drag that held a handle commits values and notifies the listener.
                    // Start and end are read from the final handle positions.
                    if (startPressed || endPressed) {
                        durationStart = start;
                        durationEnd = end;
                        trimListener.onTrimFinished(start, end, startPressed);
                    }
                }

                // Clearing both flags means later moves move no handle.
                startPressed = false;
                endPressed = false;
                break;
        }

        // Every event that reaches here is redrawn and consumed.
        invalidate();
        return true;
    }

    private void disallowParentIntercept() {
        if((startPressed || endPressed) && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public void setDuration(float duration) {
        // Only a changed duration resets the handles to the edges and the committed values to
        // 0..duration. Before the first size pass the handles are null, so only the fields change.
        if(duration != this.duration) {
            this.duration = duration;
            durationStart = 0f;
            durationEnd = duration;
            if(startThumb != null) {
                startThumb.x = 0f;
                startThumb.y = (getHeight() - thumbHeight) / 2f;
            }
            if(endThumb != null) {
                endThumb.x = getWidth() - thumbWidth;
                endThumb.y = (getHeight() - thumbHeight) / 2f;
            }

            boolean setup = startThumb != null || endThumb != null;
            if(setup) invalidate();
        }
    }

    public void setTime(float start, float end) {
        if(startThumb != null) {
            // This is the inverse of the touch mapping. Example: with duration 100, usableWidth
            // 400 and 50 px handles, start 25 gives x 100 and end 75 gives 350, which maps back to
            // (350 - 50)/400*100 = 75. durationStart and durationEnd stay unchanged.
            startThumb.x = (start / duration) * usableWidth;
        }
        if(endThumb != null) {
            endThumb.x = ((end / duration) * usableWidth) + thumbWidth;
        }

        boolean setup = startThumb != null || endThumb != null;
        if(setup) invalidate();
    }

    public void setDurationStart(float start) {
        if(startThumb != null) {
            // Same mapping as setTime, for one handle. Nothing happens before the first size pass.
            startThumb.x = (start / duration) * usableWidth;
            invalidate();
        }
    }

    public void setDurationEnd(float end) {
        if(endThumb != null) {
            endThumb.x = ((end / duration) * usableWidth) + thumbWidth;
            invalidate();
        }
    }

    public float getDurationStart() {
        return durationStart;
    }

    public float getDurationEnd(){
        return durationEnd;
    }

    public float getDuration() { return duration; }

    public boolean isRoundedStyle(){
        // Fixed to the rounded style here. A subclass can override it to switch both the drawing
        // and the paint style.
        return true;
    }

    public void notifyTrimProgress(int pos, float val, boolean left){
        dispatchTrimEvent(false, pos, val, left);
    }

    public void dispatchTrimEvent(boolean begin, int pos, float val, boolean left) {
        // The view's window position, used to turn the handle's local x into a window x.
        int[] offset = new int[2];
        getLocationInWindow(offset);

        if(trimListener != null) {
            // Shifts the position to the handle's centre in window coordinates. Example: handle x
            // 100, view at window x 20 and a 50 px handle give 145.
            pos += offset[0] + ((int) thumbWidth / 2);
            if (begin) {
                trimListener.onStartDrag(this, pos, offset[1], val, left);
            } else {
                trimListener.onEndDrag(this, pos, offset[1], val, left);
            }
        }
    }

    private float percentToValue(float percent, float min, float max) {
        // Linear map of 0..100 onto min..max. Example: 25 over 0..100 gives 25, and over 10..30
        // gives 15.
        return (max - min) * percent / 100f + min;
    }

    /**
     * The drawable used for both handles. A subclass can override it like isRoundedStyle.
     */
    public int getHandleResId() { return R.drawable.ic_rect_drag_mp3_24dp; }

}
