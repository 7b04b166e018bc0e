/*
 * Stretches a text layer's bitmap vertically about its centre during its opening and closing
 * transition windows, and draws it unchanged otherwise. The vertical scale passes through negative
 * values, so the bitmap is shown mirrored for part of each window.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class StretchEffect extends BitmapEffect
{
  @Override
  void drawEffect(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time, TransitionType type)
  {
    drawStretch(canvas, matrix, paint, layer, time);
  }

  private void drawStretch(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time)
  {
    if (isInStartRange(time, layer))
      drawStretchFrame(canvas, layer, matrix, paint, time, true);
    else if (isInEndRange(time, layer))
      drawStretchFrame(canvas, layer, matrix, paint, time, false);
    else
      canvas.drawBitmap(layer.getBitmap(), matrix, paint);
  }

  private void drawStretchFrame(Canvas canvas, TextLayer layer, Matrix matrix, Paint paint, int time, boolean isStart)
  {
    Bitmap bitmap = layer.getBitmap();
    // A missing or recycled bitmap draws nothing for this frame.
    if ((bitmap == null) || (bitmap.isRecycled()))
      return;

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int frameDuration = (int)(FrameUtils.FPS * this.transitionWidth);
    int frameStart = isStart ? (int)(layer.getStartTime() * FrameUtils.FPS) : (int)(layer.getEndTime() * FrameUtils.FPS) - frameDuration;
    int elapsed = time - frameStart;
    // Opening runs the scale from -1 to 1 and closing from 1 to -1. Halfway through either window
    // the scale is 0 and the bitmap collapses to a line.
    float progress = isStart ? -1.0F + elapsed * 2.0F * 1.0F / frameDuration : 1.0F + elapsed * -2.0F * 1.0F / frameDuration;
    // The scale, about the bitmap's centre, is added to the caller's matrix and stays there after
    // the draw.
    matrix.preScale(1.0F, progress, width / 2.0F, height / 2.0F);
    canvas.drawBitmap(bitmap, matrix, paint);
  }
}
