/*
 * Fades a text layer's bitmap in over the first transitionWidth seconds of its life and out over
 * the last ones, and draws it unchanged in between. The start window is tested first, so where the
 * two windows overlap, the fade-in is used.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class AlphaFadeEffect extends BitmapEffect
{
  @Override
  void drawEffect(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time, TransitionType type)
  {
    drawFade(canvas, matrix, paint, layer, time);
  }

  private void drawFade(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time)
  {
    if (isInStartRange(time, layer))
      drawFadeFrame(canvas, matrix, layer, time, true);
    else if (isInEndRange(time, layer))
      drawFadeFrame(canvas, matrix, layer, time, false);
    else
      canvas.drawBitmap(layer.getBitmap(), matrix, paint);
  }

  private void drawFadeFrame(Canvas canvas, Matrix matrix, TextLayer layer, int time, boolean isStart)
  {
    float duration = this.transitionWidth * FrameUtils.FPS;
    int frameStart = (int)(isStart ? layer.getStartTime() * FrameUtils.FPS : layer.getEndTime() * FrameUtils.FPS - duration);
    float progress = (time - frameStart) * 1.0F / duration;
    // Progress becomes a whole percentage before interpolating. Halfway through, 50 gives alpha
    // 127 when fading in and 128 when fading out, and that alpha is stored on the effect's own
    // paint field.
    int alpha = isStart ? interpolate((int)(progress * 100.0F), 0, 255) : interpolate((int)(progress * 100.0F), 255, 0);
    this.paint.setAlpha(alpha);
    canvas.drawBitmap(layer.getBitmap(), matrix, paint);
  }
}
