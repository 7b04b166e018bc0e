/*
 * Flips a text layer's bitmap open over its opening transition window and shut over its closing
 * one, squashing it to zero width or height about its centre. Outside both windows it is drawn as
 * is. The flip axis comes from the layer's own animation type, not from the type argument.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class FlipEffect extends BitmapEffect
{
  @Override
  void drawEffect(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time, TransitionType type)
  {
    drawFlip(canvas, matrix, paint, layer, time, layer.getAnimation());
  }

  private void drawFlip(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time, TransitionType type)
  {
    if (isInStartRange(time, layer))
      drawFlipFrame(canvas, layer, matrix, paint, time, type, true);
    else if (isInEndRange(time, layer))
      drawFlipFrame(canvas, layer, matrix, paint, time, type, false);
    else
      canvas.drawBitmap(layer.getBitmap(), matrix, paint);
  }

  private void drawFlipFrame(Canvas canvas, TextLayer layer, Matrix matrix, Paint paint, int time, TransitionType type, boolean isStart)
  {
    Bitmap bitmap = layer.getBitmap();
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int frameDuration = (int)(FrameUtils.FPS * this.transitionWidth);
    int frameStart = isStart ? (int)(layer.getStartTime() * FrameUtils.FPS) : (int)(layer.getEndTime() * FrameUtils.FPS) - frameDuration;
    // Clamping to 0..1 keeps the scale from turning negative or going above 1.
    float progress = (time - frameStart) * 1.0F / frameDuration;
    if (progress > 1.0F)
      progress = 1.0F;

    if (progress < 0.0F)
      progress = 0.0F;

    // Opening scales from 0 to 1 and closing from 1 to 0; a quarter of the way through a closing
    // window the scale is 0.75.
    float scale = isStart ? 0.0F + progress * 1.0F : 1.0F + progress * -1.0F;
    float[] values = new float[9];
    matrix.getValues(values);
    matrix.preRotate(0.0F);
    matrix.preTranslate(0.0F, 0.0F);
    // The scale is pre-concatenated onto the caller's matrix, which keeps it after this draw.
    // FLIP_V squashes the height; any other type squashes the width.
    if (type == TransitionType.FLIP_V)
      matrix.preScale(1.0F, scale, width / 2.0F, height / 2.0F);
    else
      matrix.preScale(scale, 1.0F, width / 2.0F, height / 2.0F);

    canvas.drawBitmap(bitmap, matrix, paint);
  }
}
