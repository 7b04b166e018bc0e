/*
 * Draws one circular-reveal frame: startTransition's progress ratio sizes a circle centred on the
 * frame, which goes to drawRevealed; a negative ratio ends the frame early.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The next photo grows out of the centre in a circle until it covers the frame.
 */
public class CircleTransition extends BaseTransition {

    public CircleTransition(BitmapSource source) {
        super(source);
    }

    @Override
    void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint, int firstImageIndex, int frameIndex, int width, int height) {
        float ratio = startTransition(canvas, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex, frameIndex);
        if (ratio < 0)
            return;
        Path circle = new Path();
        // Half the diagonal reaches the corners, so at ratio 1 the circle covers the frame; for
        // 600x800 the radius is 250 at ratio 0.5.
        circle.addCircle(width / 2f, height / 2f, ratio * (float) Math.hypot(width, height) / 2f, Path.Direction.CW);
        drawRevealed(canvas, circle, firstImageMatrix, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex);
    }
}
