/*
 * Holds the drawing the transitions share. Callers go through draw, which runs the subclass's
 * drawFrame and, if that throws anything, draws the second frame plainly instead. Photos come from
 * the BitmapSource given at construction through getBitmap, which rejects null and recycled
 * bitmaps. The fade helpers map a frame count to a linear alpha on their own paints, while the
 * paint field is left for subclasses to set per draw. randomize and setMode do nothing unless
 * overridden.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Random;

abstract class BaseTransition implements Transition {

    final Random random = new Random();
    /**
     * Subclasses set this paint's alpha or transfer mode while drawing, and those settings carry
     * into the next frame unless reset.
     */
    Paint paint;
    private Paint fadeInPaint;
    private Paint fadeOutPaint;
    private final BitmapSource source;

    BaseTransition(BitmapSource source) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fadeInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fadeOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.source = source;
        PlatformInit.init();
    }

    @Override
    public void randomize() {
    }

    @Override
    public void setMode(int mode) {
    }

    abstract void drawFrame(final Canvas canvas, final Matrix firstImageMatrix, final Matrix secondImageMatrix, final Bitmap secondFrameBitmap, Paint paint, int firstImageIndex, int frameIndex, int width, int height);

    @Override
    public void draw(final Canvas canvas, final Matrix firstImageMatrix, final Matrix secondImageMatrix, final Bitmap secondFrameBitmap, Paint paint, int firstImageIndex, int frameIndex, int width, int height) {
        try {
            // Any Throwable, including the NullPointerException or IllegalStateException from
            // getBitmap, lands in the catch below.
            drawFrame(canvas, firstImageMatrix, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex, frameIndex, width, height);
        } catch (Throwable e) {
            // Fall back to drawing the plain frame when the effect fails
            try {
                // Should this draw throw too, the error is dropped and the frame keeps whatever
                // was already drawn.
                canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Returns how far the 15-frame transition into firstImageIndex is at frameIndex, from 0 to
     * 14/15. Outside it, and for the first photo, it draws the second frame plainly and returns -1.
     */
    float startTransition(Canvas canvas, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint, int firstImageIndex, int frameIndex) {
        if (firstImageIndex == 0 || !FrameUtils.isTransitionFrame(firstImageIndex, frameIndex)) {
            canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
            return -1;
        }
        // Example: frame 9 in a range starting at frame 3 gives 6 / 15 = 0.4.
        return (frameIndex - FrameUtils.getFrameRange(firstImageIndex)[0]) / 15f;
    }

    /**
     * Draws the photo that the transition leaves, then the second frame inside clip.
     */
    void drawRevealed(Canvas canvas, Path clip, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint, int firstImageIndex) {
        canvas.drawBitmap(getBitmap(firstImageIndex), firstImageMatrix, paint);
        // save and restore around clipPath keep the clip from limiting later draws on the same
        // canvas.
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
        canvas.restore();
    }

    Bitmap createBitmap(final int width, final int height) {
        // On an allocation failure it asks for garbage collection and retries; a third failure
        // propagates, and inside drawFrame the draw method turns it into the plain fallback.
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (final Throwable tr) {
            try {
                System.gc();
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (final Throwable tr2) {
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        }
    }

    Bitmap getBitmap(final int frameIndex) {
        // A null source and a null image both lead to the NullPointerException below.
        final Bitmap bitmap = (source != null) ? source.getImage(frameIndex) : null;
        if (bitmap == null)
            throw new NullPointerException("Can't draw a null bitmap");
        else if (bitmap.isRecycled())
            throw new IllegalStateException("Can't draw a recycled bitmap");
        else
            return bitmap;
    }

    void drawFadeInFrame(final Canvas canvas, final Bitmap bitmap, final Matrix matrix, final int imageIndex, int frameIndex) {
        // The frame position is frameIndex minus the start of imageIndex's range, faded over a fixed
        // span of 15 frames.
        applyFadeIn(canvas, bitmap, matrix, frameIndex - FrameUtils.getFrameRange(imageIndex)[0], FrameUtils.FPS);
    }

    void applyFadeIn(final Canvas canvas, final Bitmap bitmap, final Matrix matrix, final int frame, final int duration) {
        final float ratio = frame / (float) duration;
        // lerp gives alpha 0 at frame 0 and 255 at frame duration; frame 6 of 12 gives 127 after
        // truncation.
        final int newAlpha = (int) lerp(ratio, 0, 255);
        fadeInPaint.setAlpha(newAlpha);
        canvas.drawBitmap(bitmap, matrix, fadeInPaint);
    }

    void drawFadeOutFrame(final Canvas canvas, final Bitmap bitmap, final Matrix matrix, final int imageIndex, int frameIndex) {
        applyFadeOut(canvas, bitmap, matrix, frameIndex - FrameUtils.getFrameRange(imageIndex)[0], FrameUtils.FPS);
    }

    void applyFadeOut(final Canvas canvas, final Bitmap bitmap, final Matrix matrix, final int frame, final int duration) {
        final float ratio = frame / (float) duration;
        // Fading out stops at 40, not 0: ratio 0.5 gives 255 - 107.5 = 147.5, truncated to 147.
        final int newAlpha = (int) lerp(ratio, 255, 40);
        fadeOutPaint.setAlpha(newAlpha);
        canvas.drawBitmap(bitmap, matrix, fadeOutPaint);
    }

    private float lerp(float t, float x1, float x2) {
        // Returns x1 at t = 0 and x2 at t = 1 and extrapolates beyond them, so a frame past
        // duration gives a value outside the two endpoints.
        return (t * (x2 - x1)) + x1;
    }

}
