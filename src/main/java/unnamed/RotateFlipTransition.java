/*
 * Draws a hinged-flip transition: the leaving photo slides off one side while fading out, and the
 * fully opaque second frame swings from 90 degrees to flat about the edge that tracks the photo's
 * trailing side. Modes 0 and 1 move vertically, 2 and 3 horizontally; the mode is picked at random
 * in the constructor. Outside transitions, or for image index 0, the second frame is drawn
 * plainly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class RotateFlipTransition extends BaseTransition {

    private int mode = 2;

    private final Camera camera;

    public RotateFlipTransition(BitmapSource source) {
        super(source);
        this.camera = new Camera();
        randomize();
    }

    @Override
    public int getType() {
        return 4;
    }

    private void drawFlip(Canvas canvas, Matrix firstImageMatrix,
                          Matrix secondImageMatrix, Paint paint, Bitmap secondFrameBitmap, int firstImageIndex,
                          int frameIndex, int width, int height) {
        int duration = FrameUtils.FPS;
        float progress = frameIndex - FrameUtils.getFrameRange(firstImageIndex)[0];
        final float ratio = progress / duration;
        final float rotation = 90 * ratio;
        final int newAlpha = (int) (255 * ratio);
        // Example: ratio 0.5 with height 800 moves the photo 400 pixels, draws it at alpha 128,
        // and turns the second frame to 45 degrees.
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
                // A zero rotation leaves only the translations, so the photo moves by (0, shiftY)
                // in mode 0 and (0, -shiftY) in mode 1.
                rotateCamera(0, matrix);
                matrix.preTranslate(-width / 2f, 0);
                matrix.postTranslate(width / 2f, downOrRight ? shiftY : -shiftY);
                matrix.postConcat(firstImageMatrix);
                this.paint.setAlpha(255 - newAlpha);
                canvas.drawBitmap(getBitmap(firstImageIndex), matrix, this.paint);
                rotateCamera(downOrRight ? 90 - rotation : -(90 - rotation), matrix);
                // Mode 0 hinges the second frame on its bottom edge at y = shiftY, the photo's
                // moving top; mode 1 hinges it on its top edge at y = height - shiftY, the photo's
                // moving bottom.
                matrix.preTranslate(-width / 2f, (downOrRight ? -height : 0));
                matrix.postTranslate(width / 2f, (downOrRight ? shiftY : height - shiftY));
                matrix.postConcat(secondImageMatrix);
                this.paint.setAlpha(255);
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
                // Mode 3 hinges the second frame on its left edge at x = width - shiftX, and mode
                // 2 on its right edge at x = shiftX, so each stays against the photo's moving
                // edge.
                if (!downOrRight) {
                    rotateCamera(90 - rotation, matrix);
                    matrix.preTranslate(0, -height / 2f);
                    matrix.postTranslate((width - shiftX), height / 2f);
                } else {
                    rotateCamera(rotation - 90, matrix);
                    matrix.preTranslate(-width, -height / 2f);
                    matrix.postTranslate(shiftX, height / 2f);
                }
                matrix.postConcat(secondImageMatrix);
                this.paint.setAlpha(255);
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
        drawFlip(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, frameIndex, width, height);
    }
}
