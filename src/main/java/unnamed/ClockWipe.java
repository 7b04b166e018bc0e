/*
 * Draws one clock-wipe frame: a pie sector from the frame centre, swept by startTransition's
 * progress ratio, goes to drawRevealed; a negative ratio ends the frame early.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A clock hand sweeps from twelve o'clock, clockwise, and shows the next photo behind it.
 */
public class ClockWipe extends BaseTransition {

    public ClockWipe(BitmapSource source) {
        super(source);
    }

    @Override
    void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint, int firstImageIndex, int frameIndex, int width, int height) {
        float ratio = startTransition(canvas, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex, frameIndex);
        if (ratio < 0)
            return;
        // A radius of the full diagonal keeps the arc beyond every corner, so a full sweep fills
        // the frame.
        float radius = (float) Math.hypot(width, height);
        Path sector = new Path();
        sector.moveTo(width / 2f, height / 2f);
        // -90 degrees points up on the y-down canvas; ratio 0.25 sweeps 90 degrees clockwise, to
        // three o'clock.
        sector.arcTo(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius, -90, ratio * 360, false);
        sector.close();
        drawRevealed(canvas, sector, firstImageMatrix, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex);
    }
}
