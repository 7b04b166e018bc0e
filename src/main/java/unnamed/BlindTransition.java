/*
 * Draws one blind-wipe frame: eight equal bands grow downward from their top edges by
 * startTransition's progress ratio, and their joined path goes to drawRevealed; a negative ratio
 * ends the frame early.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Eight horizontal slats open across the previous photo and show the next one.
 */
public class BlindTransition extends BaseTransition {

    public BlindTransition(BitmapSource source) {
        super(source);
    }

    @Override
    void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint, int firstImageIndex, int frameIndex, int width, int height) {
        float ratio = startTransition(canvas, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex, frameIndex);
        if (ratio < 0)
            return;
        Path slats = new Path();
        for (int i = 0; i < 8; i++)
            slats.addRect(0, i * height / 8f, width, (i + ratio) * height / 8f, Path.Direction.CW);
        drawRevealed(canvas, slats, firstImageMatrix, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex);
    }
}
