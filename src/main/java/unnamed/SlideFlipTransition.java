/*
 * Draws a slide-and-flip transition: the leaving photo slides off one side while fading out, and
 * the second frame fades in while turning from 90 degrees to flat about a fixed edge of its own
 * bitmap. That edge stays put instead of following the photo. Modes 0 and 1 move vertically, 2 and
 * 3 horizontally; the mode is picked at random in the constructor and setMode ignores values
 * outside 0 to 3. Outside transitions, or for image index 0, the second frame is drawn plainly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class SlideFlipTransition extends BaseTransition {

    private int mode = 2;

    private final Camera camera;

    public SlideFlipTransition(BitmapSource source) {
        super(source);
        this.camera = new Camera();
        randomize();
    }

    @Override
    public int getType() {
        return 4;
    }

    private void drawSlideFlip(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint, Bitmap secondFrameBitmap, int firstImageIndex, int frameIndex, int width, int height
    ) {
        int duration = FrameUtils.FPS;
        // progress and ratio are computed before the guard, so getFrameRange is called even for
        // frames that end up drawn plainly.
        float progress = frameIndex - FrameUtils.getFrameRange(firstImageIndex)[0];
        final float ratio = progress / duration;
        final float rotation = 90 * ratio;
        // Example: ratio 0.5 gives a 45-degree turn, photo alpha 128 and second-frame alpha 127,
        // with the photo shifted half the height or width.
        final int newAlpha = (int) (255 * ratio);
        float shiftY = height * ratio;
        float shiftX = width * ratio;
        if (!FrameUtils.isTransitionFrame(firstImageIndex, frameIndex)
                || firstImageIndex == 0) {
            canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
            return;
        }
        canvas.save();
        Matrix matrix = new Matrix();

        boolean downOrRight = (mode == 0 || mode == 2);
        switch (mode) {
            case 0:
            case 1:
                rotateCamera(0, matrix);
                // The photo moves by (0, shiftY) in mode 0 and (0, -shiftY) in mode 1, as in a
                // plain slide.
                matrix.preTranslate(-width / 2f, 0);
                matrix.postTranslate(width / 2f, downOrRight ? shiftY : -shiftY);
                matrix.postConcat(firstImageMatrix);
                this.paint.setAlpha(255 - newAlpha);
                canvas.drawBitmap(getBitmap(firstImageIndex), matrix, this.paint);
                if (downOrRight) {
                    // Mode 0 turns the second frame from -90 to 0 about the middle of its top
                    // edge.
                    rotateCamera(rotation - 90, matrix);
                    matrix.preTranslate(-secondFrameBitmap.getWidth() / 2f, 0);
                    matrix.postTranslate(secondFrameBitmap.getWidth() / 2f, 0);
                } else {
                    // Mode 1 turns it from 90 to 0 about the middle of its bottom edge.
                    rotateCamera(90 - rotation, matrix);
                    matrix.preTranslate(-secondFrameBitmap.getWidth() / 2f, -secondFrameBitmap.getHeight());
                    matrix.postTranslate(secondFrameBitmap.getWidth() / 2f, secondFrameBitmap.getHeight());
                }

                matrix.postConcat(secondImageMatrix);
                // This alpha rises from 0 while the photo's falls, so both layers are partly
                // transparent mid-transition.
                this.paint.setAlpha(newAlpha);
                canvas.drawBitmap(secondFrameBitmap, matrix, this.paint);
                break;

            case 3:
            default:
                rotateCamera(0, matrix);
                // The photo moves by (shiftX, 0) in mode 2 and (-shiftX, 0) in mode 3.
                matrix.preTranslate((downOrRight ? 0 : -width), -height / 2f);
                matrix.postTranslate((downOrRight ? shiftX : width - shiftX), height / 2f);
                matrix.postConcat(firstImageMatrix);
                this.paint.setAlpha(255 - newAlpha);
                canvas.drawBitmap(getBitmap(firstImageIndex), matrix, this.paint);
                // downOrRight is fixed inside each branch, so the ternaries resolve to the left
                // edge here (mode 2) and the right edge below (mode 3).
                if (downOrRight) {
                    // Mode 2 turns the second frame from 90 to 0 about its left edge.
                    rotateCamera(90 - rotation, matrix);
                    matrix.preTranslate((downOrRight ? 0 : -secondFrameBitmap.getWidth()), -secondFrameBitmap.getHeight() / 2f);
                    matrix.postTranslate((downOrRight ? 0 : secondFrameBitmap.getWidth()), secondFrameBitmap.getHeight() / 2f);
                } else {
                    // Mode 3 turns it from -90 to 0 about its right edge.
                    rotateCamera(rotation - 90, matrix);
                    matrix.preTranslate((downOrRight ? 0 : -secondFrameBitmap.getWidth()), -secondFrameBitmap.getHeight() / 2f);
                    matrix.postTranslate((downOrRight ? 0 : secondFrameBitmap.getWidth()), secondFrameBitmap.getHeight() / 2f);
                }
                matrix.postConcat(secondImageMatrix);
                this.paint.setAlpha(newAlpha);
                canvas.drawBitmap(secondFrameBitmap, matrix, this.paint);
                break;
        }
        canvas.restore();
    }


    // Modes 0 and 1 rotate around the X axis, the others around the Y axis
    private void rotateCamera(float rotation, Matrix matrix) {
        camera.save();
        if (mode == 1 || mode == 0) {
            camera.rotateX(rotation);
        } else {
            camera.rotateY(rotation);
        }
        camera.getMatrix(matrix);
        camera.restore();
    }


    @Override
    public void setMode(int mode) {
        this.mode = mode <= -1 || mode >= 4 ? this.mode : mode;
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(4));
    }

    @Override
    void drawFrame(final Canvas canvas, final Matrix firstImageMatrix, final Matrix secondImageMatrix, final Bitmap secondFrameBitmap, final Paint paint, final int firstImageIndex, final int frameIndex, final int width, final int height) {

        drawSlideFlip(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, frameIndex, width, height);

    }


}
