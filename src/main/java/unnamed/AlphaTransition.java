/*
 * Draws the second frame every time, then, during a transition into any image index but 0, lays
 * that photo on top through its own matrix with no paint; getType reports 1.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class AlphaTransition extends BaseTransition {

    public AlphaTransition(BitmapSource source) {
        super(source);
    }

    @Override
    public int getType() {
        return 1;
    }


    @Override
    void drawFrame(final Canvas canvas, final Matrix firstImageMatrix, final Matrix secondImageMatrix, final Bitmap secondFrameBitmap, final Paint paint, final int firstImageIndex, final int frameIndex, final int width, final int height) {
        canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
        // Index 0 never gets the overlay, so its whole range shows only the second frame.
        if (FrameUtils.isTransitionFrame(firstImageIndex, frameIndex)
                && firstImageIndex != 0) {
            Bitmap bitmap = getBitmap(firstImageIndex);
            canvas.drawBitmap(bitmap, firstImageMatrix, null);
        }
    }

}
