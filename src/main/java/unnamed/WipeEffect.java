/*
 * Centre wipe for a text layer. In the transition windows it copies the bitmap, clears a centred
 * vertical band and draws the copy; otherwise it draws the bitmap directly. A new bitmap is made
 * for each transition frame.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class WipeEffect extends BitmapEffect
{
  @Override
  void drawEffect(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time, TransitionType type)
  {
    if (isInStartRange(time, layer))
      canvas.drawBitmap(makeWipeFrame(layer, time, true), matrix, paint);
    else if (isInEndRange(time, layer))
      canvas.drawBitmap(makeWipeFrame(layer, time, false), matrix, paint);
    else
      canvas.drawBitmap(layer.getBitmap(), matrix, paint);
  }

  private Bitmap makeWipeFrame(TextLayer layer, int time, boolean isStart)
  {
    Bitmap bitmap = layer.getBitmap();
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    float duration = this.transitionWidth * FrameUtils.FPS;
    int frameStart = (int)(isStart ? layer.getStartTime() * FrameUtils.FPS : layer.getEndTime() * FrameUtils.FPS - duration);
    Bitmap wipeFrame = createSafeBitmap(width, height);
    Canvas wipeCanvas = new Canvas(wipeFrame);
    wipeCanvas.drawBitmap(bitmap, 0.0F, 0.0F, this.paint);
    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    float progress = (time - frameStart) * 1.0F / duration;
    float progressWidth = width * progress;
    float progressLeft = width - progressWidth;
    // Width 200 at progress 0.25: fading in clears x 25..175, so the text grows inward from both
    // side edges; fading out clears x 75..125, a gap widening from the centre.
    if (isStart)
      wipeCanvas.drawRect(progressWidth / 2.0F, 0.0F, width - progressWidth / 2.0F, height, this.paint);
    else
      wipeCanvas.drawRect(progressLeft / 2.0F, 0.0F, progressLeft / 2.0F + progressWidth, height, this.paint);

    // reset drops the CLEAR mode before the next copy is drawn. It also drops every other paint
    // setting, including the anti-alias flag the field was created with.
    this.paint.reset();
    return wipeFrame;
  }
}
