package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A slideshow transition. draw paints the frame of the photo firstImageIndex, whose first 15
 * frames lead in from the photo before it.
 */
public interface Transition {

    void draw(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint, int firstImageIndex, int frameIndex, int width, int height);

    void randomize();

    void setMode(int mode);

    default int getType() {
        return 0;
    }

    default int getModeCount() {
        return 1;
    }
}
