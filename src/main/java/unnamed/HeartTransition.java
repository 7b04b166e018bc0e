/*
 * Draws a heart-shaped transition: the second frame fades in while the leaving photo is cut by a
 * heart centred in the width x height box. heartFrame renders the cut photo into a new bitmap each
 * frame, and drawFrame draws that over the fading frame. In mode 1 the photo survives only inside
 * the heart; in mode 0 the heart is a hole through which the second frame shows. Outside
 * transitions, or for image index 0, the second frame is drawn plainly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class HeartTransition extends BaseTransition {

    /**
     * Valid modes are 0 and 1; the constructor does not call randomize, so 1 holds until randomize
     * or setMode runs.
     */
    private int mode = 1;

    public HeartTransition(BitmapSource source) {
        super(source);
    }

    // Heart outline built from four cubic curves inside a width x height box
    private Path heartPath(float width, float height) {
        Path path = new Path();
        path.moveTo(width / 2, height / 5);
        path.cubicTo(width * 5 / 14, 0,
                0, height / 15,
                width / 28, height * 2 / 5);
        path.cubicTo(width / 14, height * 2 / 3,
                width * 3 / 7, height * 5 / 6,
                width / 2, height);
        path.cubicTo(width * 4 / 7, height * 5 / 6,
                width * 13 / 14, height * 2 / 3,
                width * 27 / 28, height * 2 / 5);
        path.cubicTo(width, height / 15,
                width * 9 / 14, 0,
                width / 2, height / 5);
        path.close();
        return path;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode <= -1 || mode >= 2 ? this.mode : mode;
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(2));
    }

    @Override
    void drawFrame(final Canvas canvas, final Matrix firstImageMatrix, final Matrix secondImageMatrix, final Bitmap secondFrameBitmap, final Paint paint, final int firstImageIndex, final int frameIndex, final int width, final int height) {
        if (!FrameUtils.isTransitionFrame(firstImageIndex, frameIndex) || firstImageIndex == 0) {
            canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
            return;
        }

        int firstFrame = FrameUtils.getFrameRange(firstImageIndex)[0];
        int frame = frameIndex - firstFrame;
        int duration = FrameUtils.FPS;
        applyFadeIn(canvas, secondFrameBitmap, secondImageMatrix, frame, duration);
        Bitmap heart = heartFrame(getBitmap(firstImageIndex), frame, duration, width, height);
        canvas.drawBitmap(heart, firstImageMatrix, paint);
    }

    private Bitmap heartFrame(Bitmap bitmap, int frame, int duration, int width, int height) {
        // The output matches the photo's size, while the heart is centred using the width and
        // height arguments.
        Bitmap out = createBitmap(bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = new Canvas(out);
        final float ratio = frame / (float) duration;
        float heartWidth = lerp(ratio, 0, width * 1.5f);
        float heartHeight = lerp(ratio, 0, height * 1.5f);
        Path heart;

        // Mode 1 shrinks the heart, otherwise it grows
        if (mode == 1) {
            heartWidth = lerp(ratio, width * 1.5f, 0);
            heartHeight = lerp(ratio, height * 1.5f, 0);
            heart = heartPath(heartWidth, heartHeight);
        } else {
            heart = heartPath(heartWidth, heartHeight);
        }

        Matrix matrix = new Matrix();
        // Example: at ratio 0.5 with width 1000 both modes give a heart 750 wide, shifted to x =
        // 125 so it sits centred.
        matrix.setTranslate((width - heartWidth) / 2, (height - heartHeight) / 2);
        heart.transform(matrix);

        if (mode != 0) {
            // SRC_IN then keeps the photo's pixels only where the heart was painted, leaving the
            // rest of the output transparent.
            canvas.drawPath(heart, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // CLEAR erases the heart area, so the faded-in second frame shows through the hole.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(heart, paint);
        }
        // The caller's paint goes back to no transfer mode so later plain draws with it are not
        // affected.
        paint.setXfermode(null);
        return out;
    }

    private float lerp(float t, float x1, float x2) {
        return (t * (x2 - x1)) + x1;
    }


}
