/*
 * Wipes a text layer in and out horizontally. During either transition window it copies the layer
 * bitmap into a new bitmap, clears a vertical strip whose width follows the progress, and draws
 * that copy. Elsewhere it draws the bitmap directly. A new bitmap is allocated for every
 * transition frame.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class HorizontalWipeEffect extends BitmapEffect
{
  @Override
  void drawEffect(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time, TransitionType type)
  {
    drawWipe(canvas, matrix, paint, layer, time);
  }

  private void drawWipe(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time)
  {
    if (isInStartRange(time, layer))
      canvas.drawBitmap(makeWipeBitmap(layer, time, true), matrix, paint);
    else if (isInEndRange(time, layer))
      canvas.drawBitmap(makeWipeBitmap(layer, time, false), matrix, paint);
    else
      canvas.drawBitmap(layer.getBitmap(), matrix, paint);
  }

  private Bitmap makeWipeBitmap(TextLayer layer, int time, boolean isStart)
  {
    Bitmap bitmap = layer.getBitmap();
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    float duration = this.transitionWidth * FrameUtils.FPS;
    int frameStart = (int)(isStart ? layer.getStartTime() * FrameUtils.FPS : layer.getEndTime() * FrameUtils.FPS - duration);
    float progress = (time - frameStart) * 1.0F / duration;
    float progressWidth = isStart ? width - width * progress : width * progress;
    Bitmap wipeFrame = createSafeBitmap(width, height);
    Canvas wipeCanvas = new Canvas(wipeFrame);
    // The copy is drawn before CLEAR is set, and the mode is removed afterwards, because the same
    // paint field serves both steps on every call.
    wipeCanvas.drawBitmap(bitmap, 0.0F, 0.0F, this.paint);
    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    // Width 200 at progress 0.25: fading in clears x 50..200, leaving the left 50 px, so the text
    // is uncovered from the left; fading out clears x 0..50, so it is erased from the left.
    if (isStart)
      wipeCanvas.drawRect(width * progress, 0.0F, width, height, this.paint);
    else
      wipeCanvas.drawRect(0.0F, 0.0F, progressWidth, height, this.paint);

    this.paint.setXfermode(null);
    return wipeFrame;
  }
}
