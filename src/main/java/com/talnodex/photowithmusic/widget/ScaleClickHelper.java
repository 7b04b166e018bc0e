/*
 * Gives a view press feedback. A single-finger press shrinks the view to 90%. A release, a move
 * out of the view's press-time bounds or any other single-pointer action restores full size. The
 * click listener runs only when the finger lifts inside those bounds. Touches with more than one
 * pointer are consumed and change nothing.
 */
package com.talnodex.photowithmusic.widget;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class ScaleClickHelper {
    /**
     * This replaces any touch listener already on the view. With a null listener every touch
     * returns false, so the view handles it as though no listener were set.
     */
    public static void attachScaleClick(View view, final View.OnClickListener listener) {
        view.setFocusable(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            // Bounds are taken in parent coordinates at press time. Touch positions are shifted by
            // getLeft and getTop into the same space before they are tested.
            private Rect pressedBounds;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // no listener, just do nothing
                if (listener == null) {
                    return false;
                }

                // only single touch is processed
                if (event.getPointerCount() == 1) {
                    // process click
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // start scale
                            pressedBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            setScale(v, 0.9f);
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            // A press that ends outside the pressed bounds is no click.
                            int upX = (int) event.getX() + v.getLeft();
                            int upY = (int) event.getY() + v.getTop();
                            // With no recorded bounds the click still fires.
                            if (pressedBounds == null || pressedBounds.contains(upX, upY)) {
                                listener.onClick(v);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int newX = (int) event.getX() + v.getLeft();
                            int newY = (int) event.getY() + v.getTop();
                            boolean isOutOfBounds = pressedBounds != null && !pressedBounds.contains(newX, newY);
                            // Moving out only restores the scale. The bounds stay set, so a later
                            // release outside is still not a click.
                            if (isOutOfBounds) {
                                // cancel scale
                                setScale(v, 1f);
                                return false;
                            } else {
                                return true;
                            }
                        default:
                            break;
                    }

                    // Reached after a release or after an unhandled single-pointer action such as
                    // cancel, so each of these ends the press and restores the size.
                    pressedBounds = null;

                    // end scale
                    setScale(v, 1f);
                }

                return true;
            }
        });
    }

    private static void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
