/*
 * Slide transition between consecutive images. During a transition frame the new image is faded
 * in, then the previous image is drawn on top while it slides off the frame in one of four
 * directions chosen by mode. The mode is rerolled by randomize(), which the constructor calls.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class SlideEffect extends BaseTransition
{
  private int mode = 0;

  public SlideEffect(BitmapSource source)
  {
    super(source);
    randomize();
  }

  @Override
  public int getModeCount()
  {
    return 4;
  }

  @Override
  public void setMode(int mode)
  {
    if ((mode > -1) && (mode < 4))
      this.mode = mode;
  }

  @Override
  public void randomize()
  {
    setMode(random.nextInt(4));
  }

  @Override
  void drawFrame(Canvas canvas, Matrix prevMatrix, Matrix matrix, Bitmap bitmap, Paint paint, int firstImageIndex, int time, int width, int height)
  {
    drawSlide(canvas, prevMatrix, matrix, paint, bitmap, firstImageIndex, time, width, height);
  }

  private void drawSlide(Canvas canvas, Matrix prevMatrix, Matrix matrix, Paint paint, Bitmap bitmap, int firstImageIndex, int time, int width, int height)
  {
    // With firstImageIndex 0 or outside the transition window, the new frame is drawn plainly.
    if ((FrameUtils.isTransitionFrame(firstImageIndex, time)) && (firstImageIndex != 0))
    {
      // The fade-in has to come first, because translateBitmap then overwrites matrix with
      // prevMatrix plus the slide offset.
      drawFadeInFrame(canvas, bitmap, matrix, firstImageIndex, time);
      Bitmap prevBitmap = getBitmap(firstImageIndex);
      translateBitmap(canvas, prevMatrix, matrix, paint, prevBitmap, firstImageIndex, time, width, height);
    }
    else
    {
      canvas.drawBitmap(bitmap, matrix, paint);
    }
  }

  private void translateBitmap(Canvas canvas, Matrix prevMatrix, Matrix matrix, Paint paint, Bitmap bitmap, int firstImageIndex, int time, int width, int height)
  {
    // Timing comes from the previous image's range: the slide covers its last 15 frames and ends
    // at its end frame.
    int[] frameBounds = FrameUtils.getFrameRange(firstImageIndex - 1);
    int bHeight = bitmap.getHeight();
    int start = (int)(frameBounds[1] - 15.0F);
    int localTime = time - start;
    int duration = frameBounds[1] - start;
    int fromY = 0;
    int toX = 0;
    int toY = 0;
    // Half of this value vertically centres a bitmap shorter than the frame, and only the
    // horizontal modes apply it.
    int centeredY = height - bHeight;
    matrix.set(prevMatrix);
    // modes 0 and 1 slide horizontally at a centered height, modes 2 and 3 slide vertically
    switch (this.mode)
    {
    default:
      break;
    case 0:
      toX = -width;
      fromY = centeredY / 2;
      toY = fromY;
      break;
    case 1:
      toX = width;
      fromY = centeredY / 2;
      toY = fromY;
      break;
    case 2:
      toY = -height;
      break;
    case 3:
      toY = height;
    }

    // Width 720, mode 0, 5 of 15 frames in: the x offset is -720*5/15 = -240 and y stays at the
    // centring offset. In modes 2 and 3, x stays 0 and y moves from 0 to the full height.
    matrix.postTranslate(0 + toX * localTime * 1.0F / duration, fromY + (toY - fromY) * localTime * 1.0F / duration);
    canvas.drawBitmap(bitmap, matrix, paint);
  }
}
