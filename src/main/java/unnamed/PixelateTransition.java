/*
 * Draws a stripe transition: the second frame fades in over 15 frames, and for image indices other
 * than 0 the leaving photo is drawn on top with horizontal and vertical stripes cleared out of it.
 * The stripes widen each frame until the 20 by 20 grid of cells is fully removed. Outside
 * transitions only the second frame is drawn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class PixelateTransition extends BaseTransition {
    private int cellRows = 20;
    private int cellCols = 20;

    public PixelateTransition(BitmapSource source) {
        super(source);
    }

    // Clears growing horizontal and vertical stripes out of a copy of the bitmap
    private Bitmap pixelate(Bitmap bitmap, int pixelation, int duration) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The cell size is an integer before scaling: height 1000 over 20 rows gives 50, and at
        // frame 6 of 15 the stripe is 50 / 15 * 6 = 20 pixels tall.
        float stripeHeight = (height / cellRows) * 1f / duration * pixelation;
        float stripeWidth = (width / cellCols) * 1f / duration * pixelation;
        Bitmap output = createBitmap(width, height);
        Canvas tempCanvas = new Canvas(output);
        tempCanvas.drawBitmap(bitmap, 0, 0, paint);
        // CLEAR on the shared paint field erases each rectangle; it is reset to null after the
        // loop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // One loop draws both stripe sets, with cellRows bounding the columns too; both counts are
        // 20.
        for (int i = 0; i < cellRows; i++) {
            tempCanvas.drawRect(0, (height * i) / cellRows, width,
                    ((height * i) / cellRows + (int) stripeHeight), paint);
            tempCanvas.drawRect((width * i) / cellCols, 0,
                    ((width * i) / cellCols + (int) stripeWidth), height, paint);
        }
        paint.setXfermode(null);
        return output;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    void drawFrame(final Canvas canvas, final Matrix firstImageMatrix, final Matrix secondImageMatrix, final Bitmap secondFrameBitmap, final Paint paint, final int firstImageIndex, final int frameIndex, final int width, final int height) {
        drawPixelated(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, frameIndex);
    }

    private void drawPixelated(final Canvas canvas, final Matrix firstImageMatrix, final Matrix secondImageMatrix, final Paint paint, final Bitmap secondFrameBitmap, final int firstImageIndex, final int frameIndex) {
        if (FrameUtils.isTransitionFrame(firstImageIndex, frameIndex)) {
            int firstFrame = FrameUtils.getFrameRange(firstImageIndex)[0];
            int frameRecordingPart = frameIndex - firstFrame;
            // (int) (firstFrame + 15f) - firstFrame is 15 for any start that a float holds
            // exactly.
            int frameRecordingLength = (int) (firstFrame + 15.0F) - firstFrame;
            applyFadeIn(canvas, secondFrameBitmap, secondImageMatrix, frameRecordingPart, frameRecordingLength);
            if (firstImageIndex != 0) {
                Bitmap bitmap = getBitmap(firstImageIndex);
                canvas.drawBitmap(pixelate(bitmap, frameRecordingPart, frameRecordingLength), firstImageMatrix, paint);
            }
        } else {
            canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
        }
    }

}
