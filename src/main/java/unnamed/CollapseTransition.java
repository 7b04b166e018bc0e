/*
 * Draws one frame: the incoming bitmap in full, then the firstImageIndex bitmap squashed over it;
 * a negative ratio from startTransition ends the frame early.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * The previous photo collapses onto its horizontal middle line over the next photo.
 */
public class CollapseTransition extends BaseTransition {

    public CollapseTransition(BitmapSource source) {
        super(source);
    }

    @Override
    void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint, int firstImageIndex, int frameIndex, int width, int height) {
        float ratio = startTransition(canvas, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex, frameIndex);
        if (ratio < 0)
            return;
        canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
        Matrix matrix = new Matrix(firstImageMatrix);
        // Height shrinks by 1 - ratio about the centre line, so at ratio 0.75 an 800-pixel-tall
        // image draws 200 tall; the copy leaves firstImageMatrix untouched.
        matrix.postScale(1, 1 - ratio, width / 2f, height / 2f);
        canvas.drawBitmap(getBitmap(firstImageIndex), matrix, paint);
    }
}
