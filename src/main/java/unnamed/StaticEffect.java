/*
 * Draws a text layer's bitmap with the given matrix and paint, with no transition at any time.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class StaticEffect extends BitmapEffect
{
  @Override
  void drawEffect(Canvas canvas, Matrix matrix, Paint paint, TextLayer layer, int time, TransitionType type)
  {
    canvas.drawBitmap(layer.getBitmap(), matrix, paint);
  }
}
