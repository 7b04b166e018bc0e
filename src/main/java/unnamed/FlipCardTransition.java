/*
 * Draws a card-flip transition: the leaving photo turns from 0 to 90 degrees about one edge while
 * fading out, and the second frame turns from 90 degrees back to flat about the opposite edge
 * while fading in. The mode, picked at random in the constructor, chooses axis and edges; modes 0
 * and 1 flip vertically, 2 and 3 horizontally. Outside transitions, or for image index 0, the
 * second frame is drawn plainly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class FlipCardTransition extends BaseTransition {

    /**
     * Valid modes are 0 to 3; setMode keeps the current value when given anything else.
     */
    private int mode = 1;

    private final Camera camera;

    public FlipCardTransition(BitmapSource source) {
        super(source);
        this.camera = new Camera();
        randomize();
    }

    @Override
    public int getType() {
        return 4;
    }

    private void drawFlipCard(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint, Bitmap secondFrameBitmap, int firstImageIndex, int frameIndex, int width, int height
    ) {
        int duration = FrameUtils.FPS;
        int firstFrame = FrameUtils.getFrameRange(firstImageIndex)[0];
        float progress = frameIndex - firstFrame;
        final float ratio = progress / duration;
        final float rotation = 90 * ratio;
        // Example: ratio 0.5 draws the photo at 45 degrees and alpha 128 and the second frame at
        // 45 degrees the other way and alpha 127; at ratio 0 the second frame has alpha 0 and a
        // full 90-degree turn.
        final int newAlpha = (int) (ratio * 255);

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
                rotateCamera(downOrRight ? rotation : -rotation, matrix);
                // The photo's pivot is the middle of the bottom edge in mode 0 and of the top edge
                // in mode 1, measured with the width and height arguments.
                matrix.preTranslate(-width / 2f, (downOrRight ? -height : 0));
                matrix.postTranslate(width / 2f, (downOrRight ? height : 0));
                matrix.postConcat(firstImageMatrix);
                this.paint.setAlpha(255 - newAlpha);
                canvas.drawBitmap(getBitmap(firstImageIndex), matrix, this.paint);
                // Mode 0 turns the second frame from -90 to 0 about its top edge, mode 1 from 90
                // to 0 about its bottom edge; this pivot uses the bitmap's own size rather than
                // width and height.
                rotateCamera(downOrRight ? rotation - 90 : 90 - rotation, matrix);
                matrix.preTranslate(-secondFrameBitmap.getWidth() / 2f, (downOrRight ? 0 : -secondFrameBitmap.getHeight()));
                matrix.postTranslate(secondFrameBitmap.getWidth() / 2f, (downOrRight ? 0 : secondFrameBitmap.getHeight()));
                matrix.postConcat(secondImageMatrix);
                this.paint.setAlpha(newAlpha);
                canvas.drawBitmap(secondFrameBitmap, matrix, this.paint);
                break;

            case 3:
            default:
                rotateCamera((downOrRight ? -rotation : rotation), matrix);
                // Mode 2 turns the photo about its right edge, mode 3 about its left edge.
                matrix.preTranslate((downOrRight ? -width : 0), -height / 2f);
                matrix.postTranslate((downOrRight ? width : 0), height / 2f);
                matrix.postConcat(firstImageMatrix);
                this.paint.setAlpha(255 - newAlpha);
                canvas.drawBitmap(getBitmap(firstImageIndex), matrix, this.paint);
                // Mode 2 brings the second frame from 90 to 0 about its left edge, mode 3 from -90
                // to 0 about its right edge.
                rotateCamera(downOrRight ? 90 - rotation : rotation - 90, matrix);
                matrix.preTranslate(downOrRight ? 0 : -secondFrameBitmap.getWidth(), -secondFrameBitmap.getHeight() / 2f);
                matrix.postTranslate(downOrRight ? 0 : secondFrameBitmap.getWidth(), secondFrameBitmap.getHeight() / 2f);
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
        drawFlipCard(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, frameIndex, width, height);
    }


}
