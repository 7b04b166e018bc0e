/*
 * Base for per-layer text effects. draw wraps each subclass's drawEffect. Helpers decide whether a
 * frame index falls in a layer's opening or closing transition window, measured as seconds times
 * FrameUtils.FPS, and scale integer percentages between two values.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public abstract class BitmapEffect
{
  float scaleX = 1.0F;
  float scaleY = 1.0F;
  float transitionWidth = 1.0F;
  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public void draw(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time, TransitionType type)
  {
    try
    {
      // Any Throwable from the effect is caught and dropped, so a failing effect ends that layer's
      // drawing without reaching the caller.
      drawEffect(canvas, matrix, paint, layer, time, type);
    }
    catch (Throwable e)
    {
    }
  }

  public void setScale(float scaleX, float scaleY)
  {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }

  abstract void drawEffect(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time, TransitionType type);

  /**
   * Tries the allocation, retries once after System.gc(), then makes a last attempt whose failure
   * is thrown to the caller.
   */
  Bitmap createSafeBitmap(int w, int h)
  {
    try
    {
      return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }
    catch (Throwable e)
    {
      try
      {
        System.gc();
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      }
      catch (Throwable ignored)
      {
      }
    }
    return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
  }

  boolean isInStartRange(int time, TextLayer layer)
  {
    float startTime = layer.getStartTime();
    // Both ends are inclusive. With start 2 s and width 1 s, the window covers frames 2*FPS
    // through 3*FPS.
    return (startTime * FrameUtils.FPS <= time) && ((startTime + this.transitionWidth) * FrameUtils.FPS >= time);
  }
  boolean isInEndRange(int time, TextLayer layer) {
    float endTime = layer.getEndTime();
    // Unlike the start window, the lower bound here is exclusive, so the frame exactly
    // transitionWidth before the end falls outside.
    return (endTime * FrameUtils.FPS >= time) && ((endTime - this.transitionWidth) * FrameUtils.FPS < time);
  }
  int interpolate(int progress, int from, int to) {
    // Integer math with progress as a percentage: interpolate(50, 0, 255) is 0 + 12750/100 = 127.
    return from + (to - from) * progress / 100;
  }
}
