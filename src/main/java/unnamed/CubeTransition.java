/*
 * Draws a cube-turn transition: during the transition frames of any image index but 0, the leaving
 * photo rotates from 0 to 90 degrees about one edge while fading, and the second frame slides in
 * from the opposite side at full opacity. The mode, picked at random in the constructor, chooses
 * axis and direction; 0 and 1 work vertically, 2 and 3 horizontally. Outside transitions the
 * second frame is drawn plainly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class CubeTransition extends BaseTransition {

    /**
     * Valid modes are 0 to 3; setMode keeps the current value when given anything else.
     */
    private int mode = 2;

    private final Camera camera;

    public CubeTransition(BitmapSource source) {
        super(source);
        this.camera = new Camera();
        randomize();
    }

    @Override
    public int getType() {
        return 4;
    }

    private void drawCube(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint, Bitmap secondFrameBitmap, int firstImageIndex, int frameIndex, int width, int height
    ) {
        int duration = FrameUtils.FPS;
        float progress = frameIndex - FrameUtils.getFrameRange(firstImageIndex)[0];
        // Example: ratio 0.5 turns the photo 45 degrees, draws it at alpha 128, and moves the
        // second frame half the height or width.
        final float ratio = progress / duration;
        final float rotation = 90 * ratio;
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
                rotateCamera((downOrRight ? rotation : -rotation), matrix);
                // The pre- and post-translations put the rotation pivot at the middle of the
                // bottom edge in mode 0 and of the top edge in mode 1.
                matrix.preTranslate(-width / 2f, (downOrRight ? -height : 0));
                matrix.postTranslate(width / 2f, (downOrRight ? height : 0));
                matrix.postConcat(firstImageMatrix);
                this.paint.setAlpha(255 - newAlpha);
                canvas.drawBitmap(getBitmap(firstImageIndex), matrix, this.paint);
                // A zero rotation leaves only the translations, netting (0, shiftY - height) in
                // mode 0 and (0, height - shiftY) in mode 1, so the frame slides from off-screen
                // to its place.
                rotateCamera(0, matrix);
                matrix.preTranslate(-width / 2f, (downOrRight ? -height : height));
                matrix.postTranslate(width / 2f, (downOrRight ? shiftY : -shiftY));
                matrix.postConcat(secondImageMatrix);
                this.paint.setAlpha(255);
                canvas.drawBitmap(secondFrameBitmap, matrix, this.paint);
                break;

            case 3:
            default:
                rotateCamera((downOrRight ? -rotation : rotation), matrix);
                // The pivot is the middle of the right edge in mode 2 and of the left edge in mode
                // 3.
                matrix.preTranslate((downOrRight ? -width : 0), -height / 2f);
                matrix.postTranslate((downOrRight ? width : 0), height / 2f);
                matrix.postConcat(firstImageMatrix);
                this.paint.setAlpha(255 - newAlpha);
                canvas.drawBitmap(getBitmap(firstImageIndex), matrix, this.paint);
                rotateCamera(0, matrix);
                // Net offset is (shiftX - width, 0) in mode 2 and (width - shiftX, 0) in mode 3.
                matrix.preTranslate((downOrRight ? -width : width), -height / 2f);
                matrix.postTranslate((downOrRight ? shiftX : -shiftX), height / 2f);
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

        drawCube(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, frameIndex, width, height);

    }

}
