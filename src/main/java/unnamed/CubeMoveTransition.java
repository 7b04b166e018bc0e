package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * The next photo moves in from the right while the previous one shrinks away into the left edge,
 * like two faces of a turning cube.
 */
public class CubeMoveTransition extends BaseTransition {

    public CubeMoveTransition(BitmapSource source) {
        super(source);
    }

    @Override
    void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint, int firstImageIndex, int frameIndex, int width, int height) {
        float ratio = startTransition(canvas, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex, frameIndex);
        if (ratio < 0)
            return;
        Matrix leaving = new Matrix(firstImageMatrix);
        leaving.postScale(1 - ratio, 1, 0, height / 2f);
        Matrix entering = new Matrix(secondImageMatrix);
        entering.postScale(ratio, 1, width, height / 2f);
        canvas.drawBitmap(getBitmap(firstImageIndex), leaving, paint);
        canvas.drawBitmap(secondFrameBitmap, entering, paint);
    }
}
