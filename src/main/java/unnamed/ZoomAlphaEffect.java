/*
 * Fades and zooms a text layer during its transition windows. Coming in, it goes from transparent
 * at 1.2 times size to opaque at normal size; going out, it runs the reverse. Outside the windows
 * the bitmap is drawn unchanged.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ZoomAlphaEffect extends BitmapEffect
{
  @Override
  void drawEffect(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time, TransitionType type)
  {
    drawZoom(canvas, matrix, paint, layer, time);
  }

  private void drawZoom(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time)
  {
    if (isInStartRange(time, layer))
      drawZoomFrame(canvas, layer, matrix, paint, time, true);
    else if (isInEndRange(time, layer))
      drawZoomFrame(canvas, layer, matrix, paint, time, false);
    else
      canvas.drawBitmap(layer.getBitmap(), matrix, paint);
  }

  private void drawZoomFrame(Canvas canvas, TextLayer layer, Matrix matrix, Paint paint, int time, boolean isStart)
  {
    Bitmap bitmap = layer.getBitmap();
    if ((bitmap == null) || (bitmap.isRecycled())) {
      return;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int duration = (int)(FrameUtils.FPS * this.transitionWidth);
    int frameStart = isStart ? (int)(layer.getStartTime() * FrameUtils.FPS) : (int)(layer.getEndTime() * FrameUtils.FPS) - duration;
    int elapsed = time - frameStart;
    // Halfway through the opening window, alpha is (int)(0.5*255) = 127 and the scale is 1.1, so a
    // 200x100 bitmap is drawn as 220x110.
    int alpha = isStart ? (int)(elapsed * 1.0F / duration * 255.0F) : 255 - (int)(elapsed * 1.0F / duration * 255.0F);
    // The caller's paint alpha is saved here and restored after drawing, so the change affects
    // only this draw.
    int fromAlpha = paint.getAlpha();
    paint.setAlpha(alpha);
    float fromScale = isStart ? 1.2F : 1.0F;
    float toScale = isStart ? 1.0F : 1.2F;
    float currentScale = fromScale + elapsed * (toScale - fromScale) / duration;
    // A new scaled bitmap is built every frame and placed by the same matrix, so it grows from the
    // matrix origin rather than from its centre.
    canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, (int)(width * currentScale), (int)(height * currentScale), true), matrix, paint);
    paint.setAlpha(fromAlpha);
  }
}
