/*
 * Transition between consecutive images. During a transition frame the incoming bitmap is faded
 * in, then the previous image is drawn over it with a diagonal region cut away that grows until
 * the previous image is gone. The mode, 0 to 3, picks the corner the cut starts from and is
 * rerolled by randomize(), which the constructor also calls. Outside transition frames the current
 * bitmap is drawn plainly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class PathClipEffect extends BaseTransition
{
  private int mode = 0;

  public PathClipEffect(BitmapSource source)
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
    // Out-of-range values are ignored and the current mode is kept.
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
    drawClipped(canvas, prevMatrix, matrix, paint, bitmap, firstImageIndex, time, width, height);
  }

  private void drawClipped(Canvas canvas, Matrix prevMatrix, Matrix matrix, Paint paint, Bitmap bitmap, int firstImageIndex, int time, int width, int height)
  {
    if (FrameUtils.isTransitionFrame(firstImageIndex, time))
    {
      int[] frameBounds = FrameUtils.getFrameRange(firstImageIndex);
      int frameStart = frameBounds[0];
      int localTime = time - frameStart;
      // Adding and then subtracting frameStart gives 15 for any start frame a float holds exactly,
      // so the cut runs over 15 frames.
      int frameDuration = (int)(frameStart + 15.0F) - frameStart;
      applyFadeIn(canvas, bitmap, matrix, localTime, frameDuration);
      // With firstImageIndex 0 only the fade-in is drawn; no previous frame is clipped.
      if (firstImageIndex != 0)
      {
        // The previous image is fetched by firstImageIndex and placed with prevMatrix on top of
        // the fading-in frame, so the cleared area lets the new frame below show through.
        Bitmap prevBitmap = getBitmap(firstImageIndex);
        Bitmap clipped = createMaskedBitmap(prevBitmap, localTime, frameDuration, width, height);
        canvas.drawBitmap(clipped, prevMatrix, paint);
      }
    }
    else
    {
      canvas.drawBitmap(bitmap, matrix, paint);
    }
  }

  private Bitmap createMaskedBitmap(Bitmap prevBitmap, int localTime, int frameDuration, int width, int height)
  {
    Bitmap bitmap = createBitmap(prevBitmap.getWidth(), prevBitmap.getHeight());
    Canvas maskCanvas = new Canvas(bitmap);
    maskCanvas.drawBitmap(prevBitmap, 0.0F, 0.0F, this.paint);
    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    // Progress is 0 at the window's first frame and 1 after 15 frames. The edge moves by twice
    // progressHeight, so each polygon spans two heights.
    float progress = localTime * 1.0F / frameDuration;
    float progressHeight = progress * height;
    // the cleared area is a slanted band whose direction depends on the mode
    Path path = new Path();
    switch (this.mode)
    {
      case 1:
        path.moveTo(0.0F, -height);
        path.lineTo(0.0F, -height + progressHeight * 2.0F);
        path.lineTo(width, progressHeight * 2.0F);
        path.lineTo(width, 0.0F);
        break;
      case 3:
        path.moveTo(0.0F, height);
        path.lineTo(0.0F, height - progressHeight * 2.0F);
        path.lineTo(width, 2 * height - progressHeight * 2.0F);
        path.lineTo(width, 2 * height);
        break;
      case 2:
        path.moveTo(width, height);
        path.lineTo(width, height - progressHeight * 2.0F);
        path.lineTo(0.0F, 2 * height - progressHeight * 2.0F);
        path.lineTo(0.0F, 2 * height);
        break;
      default:
        // In mode 0 at progress 0.5 with height h, the lower edge runs from (0, h) to (width, 0),
        // clearing the top-left triangle; at progress 1 the edge lies below the image and all of
        // it is cleared. Mode 1 sweeps down from the top-right, mode 2 up from the bottom-right,
        // and mode 3 up from the bottom-left.
        path.moveTo(0.0F, 0.0F);
        path.lineTo(0.0F, progressHeight * 2.0F);
        path.lineTo(width, progressHeight * 2.0F - height);
        path.lineTo(width, -height);
    }
    maskCanvas.drawPath(path, this.paint);
    this.paint.setXfermode(null);
    return bitmap;
  }
}
