/*
 * Shows a list of timed sticker layers over a 16:9 area and lets the user select, drag,
 * pinch-scale, rotate and delete them by touch. A caller hands in its list with setDecorList and
 * picks a layer with selectItem. onDraw then paints that layer with a border plus delete and
 * rotate handles, along with every other layer whose time range meets it, and marks the rest GONE.
 * onTouchEvent uses hitTest and getCorners to find the layer under a finger and a touch mode,
 * changes that layer in place and reports selections, changes and removals to
 * OnStickerActionListener. Removal edits the caller's list directly.
 */
package com.talnodex.photowithmusic.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.talnodex.photowithmusic.R;

import java.util.ArrayList;

import unnamed.StickerLayer;
import unnamed.TextLayer;

public class DecorView extends View {
    /**
     * Posts the delayed re-enable of dragging after a pinch; the no-argument Handler runs it on
     * the looper of the thread that built the view.
     */
    private Handler handler;

    /**
     * 0 = no handle or nothing hit, 1 = content of the already selected layer, 2 = a different
     * layer just selected, 3 = rotate handle, 4 = delete handle; set by selectItemAt from hitTest
     * results.
     */
    private int touchMode;
    /**
     * dragEnabled is cleared during a two-finger move. inflated gates all drawing and is set only
     * by onFinishInflate or selectItem, so a view built in code draws nothing until selectItem is
     * called.
     */
    private boolean dragEnabled, inflated;
    /**
     * Position of the previous touch event, replaced after every event, so a single-finger drag
     * moves the layer by the change between two events.
     */
    private Point lastTouchPoint;
    /**
     * Finger spacing at the last pinch step, handed to scaleBy together with the new spacing.
     */
    private float lastPinchDistance;
    /**
     * Time of the last ACTION_DOWN or accepted tap; an ACTION_UP within 200 ms of it counts as a
     * tap.
     */
    private long lastTapTime;

    private Paint borderPaint;
    private Bitmap deleteIcon, rotateIcon;

    private ArrayList<StickerLayer> decorList;
    /**
     * selectedIndex is -1 when nothing is selected; viewWidth and viewHeight come from onMeasure
     * or setSize and are used to centre and size new stickers.
     */
    private int selectedIndex, viewWidth, viewHeight;
    private OnStickerActionListener listener;

    public DecorView(Context context) {
        this(context, null);
    }

    public DecorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.handler = new Handler();
        this.init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DecorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.handler = new Handler();
        this.init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height is 9/16 of the measured width whatever the height spec says, e.g. 1080 px wide
        // gives 607 px (607.5 truncated).
        int width = getMeasuredWidth(), height = (int) (width * 0.5625f);

        // Each measure replaces any values given earlier through setSize.
        this.viewWidth = width;
        this.viewHeight = height;

        setMeasuredDimension(width, height);
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;

        this.touchMode = 0;
        this.dragEnabled = true;
        this.selectedIndex = -1;
        this.lastTouchPoint = null;

        this.borderPaint = new Paint();
        // Border lines are 2 dp thick, converted to pixels with the screen density.
        this.borderPaint.setStrokeWidth(2 * density);
        this.borderPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimary));
        // Either icon can end up null if loading fails; drawControls then skips that icon.
        this.deleteIcon = this.loadIcon(R.drawable.ic_decor_delete_24dp, R.drawable.ic_btn_delete);
        this.rotateIcon = this.loadIcon(R.drawable.ic_decor_drag_24dp, R.drawable.ic_btn_rotation);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.inflated = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing at all is drawn unless a valid layer is selected, so a selection of -1 hides
        // every layer.
        if (inflated && this.decorList != null && this.selectedIndex >= 0 && this.selectedIndex < this.decorList.size()) {
            StickerLayer item = this.decorList.get(this.selectedIndex);

            if (item != null) {
                for (int i = 0; i < this.decorList.size(); i++) {
                    StickerLayer current = this.decorList.get(i);

                    // Layers that share time with the selected one are made visible and drawn.
                    // The rest are set to GONE, which hitTest treats as untouchable.
                    if (current != null && this.selectedIndex != i) {
                        // Visibility is rewritten on each draw, so which layers can be touched
                        // follows the time range of the most recently drawn selection.
                        if (this.overlaps(item, current)) {
                            current.setVisibility(View.VISIBLE);
                            current.draw(canvas);
                        } else {
                            current.setVisibility(View.GONE);
                        }
                    }
                }

                // The selected layer is drawn after the others so it and its handles stay on top;
                // it is forced VISIBLE so hitTest can always reach it.
                item.setVisibility(View.VISIBLE);
                item.draw(canvas);
                this.drawControls(canvas, item);
            }
        }
    }

    /**
     * Ranges overlap unless one lies wholly before or after the other, and touching ends count as
     * overlap. For example, a = [0,5] and b = [5,10]: above needs 5 < 5 (false), below needs 0 >
     * 10 (false), so the result is true.
     */
    private boolean overlaps(StickerLayer a, StickerLayer b) {
        boolean above = (a.getStartTime() < b.getStartTime() && a.getEndTime() < b.getStartTime());
        boolean below = (a.getStartTime() > b.getEndTime() && a.getEndTime() > b.getEndTime());
        return !(above || below);
    }

    /**
     * Returns the bitmap for drawableId, drawing non-bitmap drawables such as vectors into a new
     * ARGB_8888 bitmap at their intrinsic size. It decodes defaultId instead when the drawable is
     * null or has no positive intrinsic size, and returns null if anything throws.
     */
    private Bitmap loadIcon(@DrawableRes int drawableId, @DrawableRes int defaultId) {
        Bitmap bitmap = null;

        try {
            Drawable drawable = ContextCompat.getDrawable(this.getContext(), drawableId);

            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

                    if (bitmapDrawable.getBitmap() != null) {
                        // The drawable's own bitmap is returned directly rather than redrawn.
                        return bitmapDrawable.getBitmap();
                    }
                }

                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } else {
                bitmap = BitmapFactory.decodeResource(this.getResources(), defaultId);
            }

        } catch (Throwable ignored) {
            return null;
        }

        return bitmap;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // With a non-empty list every event is consumed by returning true, so the rest of the
        // gesture keeps arriving here; otherwise the default View handling applies.
        if (this.decorList != null && !this.decorList.isEmpty()) {
            Point touchPoint = new Point((int) event.getX(), (int) event.getY());

            // Worked out once before the switch, so a selection made by ACTION_DOWN counts from
            // the next event on.
            boolean hasTarget = this.selectedIndex >= 0 && this.selectedIndex < this.decorList.size();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastTapTime = System.currentTimeMillis();
                    // A new touch selects the topmost visible layer under the finger and sets
                    // touchMode. Touching empty space keeps the old selection but resets touchMode
                    // to 0.
                    this.selectItemAt(touchPoint);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only the arrival of the second finger starts a pinch; a third or later
                    // finger is ignored.
                    if (event.getPointerCount() == 2) {
                        float x1 = event.getX(0);
                        float x2 = event.getX(1);
                        float y1 = event.getY(0);
                        float y2 = event.getY(1);

                        this.lastPinchDistance = this.distance(x1, y1, x2, y2);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // getPointerCount still includes the finger being lifted, so 2 here means the
                    // pinch is ending. While drag stays off, lastTouchPoint keeps updating, so the
                    // remaining finger's first drag step starts from its current position.
                    if (event.getPointerCount() == 2) {
                        // Unlock drag event after 500ms
                        this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dragEnabled = true;
                            }
                        }, 500);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 2) {
                        float x1 = event.getX(0);
                        float x2 = event.getX(1);
                        float y1 = event.getY(0);
                        float y2 = event.getY(1);

                        float pinchDistance = this.distance(x1, y1, x2, y2);

                        // Blocks single-finger dragging until the delayed re-enable posted when
                        // the pinch ends.
                        this.dragEnabled = false;

                        if (hasTarget) {
                            StickerLayer item = this.decorList.get(this.selectedIndex);
                            // Passes the previous and current spacing, then stores the current one
                            // for the next move.
                            item.scaleBy(this.lastPinchDistance, pinchDistance);
                            this.lastPinchDistance = pinchDistance;

                            if (this.listener != null) {
                                this.listener.onItemChanged(item, this.selectedIndex);
                            }
                        }
                    } else if (this.touchMode == 3) {
                        if (hasTarget) {
                            StickerLayer item = this.decorList.get(this.selectedIndex);
                            // In rotate-handle mode (3) the current corners and the finger point
                            // are handed to transformTo, and the change is reported.
                            item.transformTo(this.getCorners(item), touchPoint);

                            if (this.listener != null) {
                                this.listener.onItemChanged(item, this.selectedIndex);
                            }
                        }
                    } else if (this.dragEnabled && hasTarget) {
                        StickerLayer item = this.decorList.get(this.selectedIndex);
                        // Runs in every mode except 3, including 0 after a touch on empty space,
                        // so the still-selected layer follows the finger. No listener call is made
                        // for drags.
                        float deltaX = touchPoint.x - this.lastTouchPoint.x;
                        float deltaY = touchPoint.y - this.lastTouchPoint.y;

                        float centerY = item.getCenterY() + deltaY;
                        item.setCenterX(item.getCenterX() + deltaX);
                        item.setCenterY(centerY);

                        this.decorList.set(this.selectedIndex, item);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Measured from ACTION_DOWN; up to 200 ms counts as a tap, and longer presses
                    // do nothing here.
                    long elapsed = System.currentTimeMillis() - this.lastTapTime;

                    if (elapsed <= 200) {
                        StickerLayer item = null;

                        this.lastTapTime = System.currentTimeMillis();

                        if (hasTarget) {
                            item = this.decorList.get(this.selectedIndex);
                        }

                        if (this.touchMode == 4 && item != null) {
                            // Deletion needs both the down point (touchMode 4) and the up point on
                            // the delete handle of a layer that was already selected; a first
                            // touch on another layer's handle only selects it (mode 2).
                            boolean canRemove = this.hitTest(item, touchPoint) == 4;

                            if (canRemove) {
                                this.decorList.remove(this.selectedIndex);
                                // Selection moves to the layer below, e.g. removing index 3
                                // selects 2; removing index 0 leaves -1, so nothing is drawn. The
                                // listener gets the index the layer had.
                                this.selectedIndex--;

                                if (this.listener != null) {
                                    this.listener.onItemRemoved(this.selectedIndex + 1);
                                }
                                // Leaves the switch, skipping the mode reset below.
                                break;
                            }
                        }

                        // A quick tap in mode 0 or 1 re-enables drag and clears the mode; modes 2
                        // and 3 stay until the next ACTION_DOWN.
                        if (this.touchMode == 0 || this.touchMode == 1) {
                            this.dragEnabled = true;
                            this.touchMode = 0;
                        }
                    }
                    break;
            }

            // Saved after every action so the next move measures from here.
            this.lastTouchPoint = touchPoint;
            this.invalidate();
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Draws the border P0→P1→P2→P3 and back to P0 using the wrap-around index, then the delete
     * icon centred on P0 and the rotate icon centred on P2.
     */
    private void drawControls(Canvas canvas, StickerLayer item) {
        Point[] corners = this.getCorners(item);

        for (int i = 0; i < corners.length; i++) {
            float startX = corners[i].x;
            float startY = corners[i].y;
            float stopX = corners[(i + 1) % corners.length].x;
            float stopY = corners[(i + 1) % corners.length].y;

            canvas.drawLine(startX, startY, stopX, stopY, this.borderPaint);
        }

        Paint drawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawablePaint.setAntiAlias(true);
        drawablePaint.setDither(true);

        if (this.deleteIcon != null && !this.deleteIcon.isRecycled()) {
            Matrix matrix = new Matrix();

            // Scales the icon to 64×64 px, turns it about its own centre (32,32) by the layer's
            // rotation, then shifts that centre onto the corner.
            matrix.setScale(64f / this.deleteIcon.getWidth(), 64f / this.deleteIcon.getHeight());
            matrix.postRotate(item.getRotation(), 32, 32);
            matrix.postTranslate(corners[0].x - 32, corners[0].y - 32);

            canvas.drawBitmap(this.deleteIcon, matrix, drawablePaint);
        }

        if (this.rotateIcon != null && !this.rotateIcon.isRecycled()) {
            Matrix matrix = new Matrix();

            matrix.setScale(64f / this.rotateIcon.getWidth(), 64f / this.rotateIcon.getHeight());
            matrix.postRotate(item.getRotation(), 32, 32);
            matrix.postTranslate(corners[2].x - 32, corners[2].y - 32);

            canvas.drawBitmap(this.rotateIcon, matrix, drawablePaint);
        }
    }

    /**
     * Walks from the last layer, which is drawn on top among layers of equal status, down to the
     * first and stops at the first hit. Picking a different layer always gives mode 2, so handles
     * act only on a layer that was already selected.
     */
    private void selectItemAt(Point point) {
        this.touchMode = 0;

        for (int i = this.decorList.size() - 1; i >= 0; i--) {
            StickerLayer item = this.decorList.get(i);
            if (item == null) continue;

            int status = this.hitTest(item, point);

            if (status != 0) {
                this.touchMode = (this.selectedIndex != i) ? 2 : status;

                if (this.listener != null) {
                    this.listener.onItemSelected(item, i);
                }

                this.selectedIndex = i;
                break;
            }
        }
    }

    /**
     * There are four corner points of sticker - clock wise
     * <code>
     * P0    P1
     * ------
     * |    |
     * |    |
     * |    |
     * ------
     * P3    P2
     * </code>
     */
    private int hitTest(StickerLayer item, Point point) {
        // Hidden layers (not VISIBLE) never take touches. The delete handle is checked before
        // rotate, so it wins when both are within 50 px.
        if (item != null && item.getVisibility() == View.VISIBLE) {
            // The 50 px hit radius around each handle is measured from the corner, where the 64 px
            // icon is centred.
            Point[] corners = this.getCorners(item);
            double distance = Math.sqrt((point.x - corners[0].x) * (point.x - corners[0].x) + (point.y - corners[0].y) * (point.y - corners[0].y));

            // return 4 means touch at delete button
            if (distance < 50)
                return 4;

            distance = Math.sqrt((point.x - corners[2].x) * (point.x - corners[2].x) + (point.y - corners[2].y) * (point.y - corners[2].y));
            // return 3 means touch at rotation button
            if (distance < 50)
                return 3;

            // return 1 means touch at content area of item
            if (this.containsPoint(corners, point))
                return 1;

            // NO hit
        }

        // Also returned for a null or non-VISIBLE layer.
        return 0;
    }

    /**
     * Rotation is in degrees. Example: centre (200,100), width 100, height 50, rotation 0 gives P0
     * (150,75), P1 (250,75), P2 (250,125), P3 (150,125); every coordinate is truncated to an int.
     */
    private Point[] getCorners(StickerLayer item) {
        // rotation is stored in degrees
        double theta = item.getRotation() * Math.PI / 180.0;

        double halfWidth = item.getWidth() / 2f;
        double halfHeight = item.getHeight() / 2f;

        double deltaX = halfWidth * Math.cos(theta);
        double deltaY = halfWidth * Math.sin(theta);

        double deltaX2 = halfHeight * Math.sin(theta);
        double deltaY2 = halfHeight * Math.cos(theta);

        double x = item.getCenterX();
        double y = item.getCenterY();

        return new Point[]{
                // P0
                new Point((int) (-deltaX + deltaX2 + x), (int) (-deltaY - deltaY2 + y)),
                // P1
                new Point((int) (deltaX + deltaX2 + x), (int) (deltaY - deltaY2 + y)),
                // P2
                new Point((int) (deltaX - deltaX2 + x), (int) (deltaY + deltaY2 + y)),
                // P3
                new Point((int) (-deltaX - deltaX2 + x), (int) (-deltaY + deltaY2 + y)),
        };
    }

    /**
     * Check touch point in area of sticker
     */
    private boolean containsPoint(Point[] corners, Point point) {
        // The cross product for each edge tells which side of it the point lies on; the point is
        // inside only when it is on the same side of all four edges. With the corners above,
        // (200,100) gives 100·25 − 50·0 = 2500 on P0→P1 and 2500 on each other edge, so it is
        // inside. Zero counts with the non-negative side, so border points are inside.
        int count1 = 0, count2 = 0;

        for (int i = 0; i < corners.length; i++) {
            double determinant = (corners[(i + 1) % corners.length].x - corners[i].x) * (point.y - corners[i].y) -
                    (point.x - corners[i].x) * (corners[(i + 1) % corners.length].y - corners[i].y);

            if (determinant < 0)
                count1++;
            else
                count2++;
        }

        return count1 == corners.length || count2 == corners.length;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The next onMeasure replaces these values.
     */
    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Builds a layer centred in the view and shrunk so its longer side is at most half the larger
     * view side; it is not added to the list. For a 1080×607 view and a 1200×800 image the limit
     * is 540, so the scale is 0.45 and the size 540×360, while a 400×300 image keeps scale 1.
     * Before any size is known the limit is 0 and the scale is 0. Only the end time is set here.
     */
    public StickerLayer addSticker(Bitmap image, float time) {
        float scale = 1.0f;
        int maxSize = Math.max(Math.max(this.viewWidth / 2, this.viewHeight / 2), Math.max(image.getWidth(), image.getHeight()));

        if (maxSize > Math.max(this.viewWidth / 2, this.viewHeight / 2)) {
            scale = (float) Math.max(this.viewWidth / 2, this.viewHeight / 2) / (float) Math.max(image.getWidth(), image.getHeight());
        }

        StickerLayer item = new StickerLayer(image, this.viewWidth / 2f, this.viewHeight / 2f, image.getWidth() * scale, image.getHeight() * scale, scale);
        item.setEndTime(time);
        return item;
    }

    /**
     * Moves the layer back to the view centre and sets its end time; size and rotation stay as
     * they are, and null is ignored.
     */
    public void resetItem(StickerLayer sticker, float time) {
        if (sticker != null) {
            sticker.setCenterX((float) this.viewWidth / 2f);
            sticker.setCenterY((float) this.viewHeight / 2f);
            sticker.setEndTime(time);
        }
    }

    /**
     * There is no range check; onDraw simply draws nothing for an index outside the list. Setting
     * inflated lets a view built in code start drawing.
     */
    public void selectItem(int index) {
        this.inflated = true;
        this.selectedIndex = index;
        this.invalidate();
    }

    /**
     * Keeps a reference to the caller's list and clears the selection without redrawing.
     */
    public void setDecorList(ArrayList<StickerLayer> list) {
        this.selectedIndex = -1;
        this.decorList = list;
    }

    /**
     * The cast throws ClassCastException when the selected layer is not a TextLayer.
     */
    public TextLayer getFocusDecorText() {
        if (this.selectedIndex <= -1 || this.selectedIndex >= this.decorList.size()) {
            return null;
        }

        return (TextLayer) this.decorList.get(this.selectedIndex);
    }

    public void setOnChangeItemStickerListener(OnStickerActionListener listener) {
        this.listener = listener;
    }

    /**
     * onItemChanged follows pinch and rotate-handle changes but not drags; onItemRemoved gets the
     * index the layer had before removal.
     */
    public interface OnStickerActionListener {
        void onItemSelected(StickerLayer item, int index);

        void onItemChanged(StickerLayer item, int index);

        void onItemRemoved(int index);
    }
}
