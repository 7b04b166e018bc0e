package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * The previous photo collapses onto its middle line, horizontally in mode 0 and vertically in mode
 * 1, over the next photo.
 */
public class CollapseTransition extends BaseTransition {

    private int mode;

    public CollapseTransition(BitmapSource source) {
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
        canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
        Matrix matrix = new Matrix(firstImageMatrix);
        if (mode == 0)
            matrix.postScale(1, 1 - ratio, width / 2f, height / 2f);
        else
            matrix.postScale(1 - ratio, 1, width / 2f, height / 2f);
        canvas.drawBitmap(getBitmap(firstImageIndex), matrix, paint);
    }
}
