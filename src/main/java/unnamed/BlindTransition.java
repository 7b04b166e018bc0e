package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Eight slats open across the previous photo and show the next one, horizontal in mode 0 and
 * vertical in mode 1.
 */
public class BlindTransition extends BaseTransition {

    private int mode;

    public BlindTransition(BitmapSource source) {
        super(source);
        randomize();
    }

    @Override
    public void setMode(int mode) {
        if (mode > -1 && mode < 2)
            this.mode = mode;
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(2));
    }

    @Override
    public int getModeCount() {
        return 2;
    }

    @Override
    void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint, int firstImageIndex, int frameIndex, int width, int height) {
        float ratio = startTransition(canvas, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex, frameIndex);
        if (ratio < 0)
            return;
        Path slats = new Path();
        for (int i = 0; i < 8; i++) {
            if (mode == 0)
                slats.addRect(0, i * height / 8f, width, (i + ratio) * height / 8f, Path.Direction.CW);
            else
                slats.addRect(i * width / 8f, 0, (i + ratio) * width / 8f, height, Path.Direction.CW);
        }
        drawRevealed(canvas, slats, firstImageMatrix, secondImageMatrix, secondFrameBitmap, paint, firstImageIndex);
    }
}
