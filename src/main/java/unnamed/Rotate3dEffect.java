/*
 * Cube-style turn between consecutive images. During a transition frame, the previous image and
 * the current one are each rotated in 3D by a shared Camera and hinged on a common edge that
 * slides across the frame. The mode picks the axis and direction and is rerolled by randomize(),
 * which the constructor calls. At firstImageIndex 0, or outside transition frames, the current
 * bitmap is drawn plainly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Rotate3dEffect extends BaseTransition
{
  private final Camera camera = new Camera();
  private int mode = 2;

  public Rotate3dEffect(BitmapSource source)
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
    drawRotated(canvas, prevMatrix, matrix, paint, bitmap, firstImageIndex, time, width, height);
  }

  private void drawRotated(Canvas canvas, Matrix prevMatrix, Matrix matrix, Paint paint, Bitmap bitmap, int firstImageIndex, int time, int width, int height)
  {
    int[] frameBounds = FrameUtils.getFrameRange(firstImageIndex);
    int frameStart = frameBounds[0];
    int duration = FrameUtils.FPS;
    // Progress runs over FPS frames from the range start, so xFactor spans 0 to 90 degrees and the
    // hinge offsets span the full height or width.
    float progress = (float)(time - frameStart) / duration;
    float xFactor = progress * 90.0F;
    float yFactorHeight = progress * height;
    float yFactorWidth = progress * width;
    if ((!FrameUtils.isTransitionFrame(firstImageIndex, time)) || (firstImageIndex == 0))
    {
      canvas.drawBitmap(bitmap, matrix, paint);
      return;
    }

    canvas.save();
    Matrix m = new Matrix();
    boolean reverse = true;
    // In mode 1 the hinge moves down from y 0 to height; the previous image hangs below it,
    // tilting from 0 to -90, while the current one sits above it, turning from 90 to 0. Mode 0
    // does the same with the hinge moving up and the two faces swapped.
    if ((this.mode == 0) || (this.mode == 1))
    {
      // modes 0 and 1 turn the two frames around the horizontal axis
      if (this.mode == 0)
      {
        xFactor = 90.0F - xFactor;
        yFactorHeight = height - yFactorHeight;
      }
      else
      {
        reverse = false;
      }
      rotateCamera(-xFactor, m);
      // The translations put the pivot on the face's top edge before the rotation, then move that
      // edge onto the hinge line. The second face pivots on its bottom edge, so the two faces meet
      // there.
      m.preTranslate(-width / 2.0F, 0.0F);
      m.postTranslate(width / 2.0F, yFactorHeight);
      m.postConcat(reverse ? matrix : prevMatrix);
      canvas.drawBitmap(reverse ? bitmap : getBitmap(firstImageIndex), m, this.paint);
      // rotateCamera overwrites m completely, so the translations and concat from the first face
      // do not carry over.
      rotateCamera(90.0F - xFactor, m);
      m.preTranslate(-width / 2.0F, -height);
      m.postTranslate(width / 2.0F, yFactorHeight);
      m.postConcat(reverse ? prevMatrix : matrix);
      canvas.drawBitmap(reverse ? getBitmap(firstImageIndex) : bitmap, m, this.paint);
    }
    else
    {
      // modes 2 and 3 turn the two frames around the vertical axis
      if (this.mode == 3)
      {
        xFactor = 90.0F - xFactor;
        yFactorWidth = width - yFactorWidth;
      }
      else
      {
        reverse = false;
      }
      rotateCamera(xFactor, m);
      m.preTranslate(0.0F, -height / 2.0F);
      m.postTranslate(yFactorWidth, height / 2.0F);
      m.postConcat(reverse ? matrix : prevMatrix);
      canvas.drawBitmap(reverse ? bitmap : getBitmap(firstImageIndex), m, this.paint);
      rotateCamera(xFactor - 90.0F, m);
      m.preTranslate(-width, -height / 2.0F);
      m.postTranslate(yFactorWidth, height / 2.0F);
      m.postConcat(reverse ? prevMatrix : matrix);
      canvas.drawBitmap(reverse ? getBitmap(firstImageIndex) : bitmap, m, this.paint);
    }
    canvas.restore();
  }

  private void rotateCamera(float factor, Matrix matrix)
  {
    // save and restore keep each rotation from adding to earlier ones, so every face starts from
    // an unrotated camera.
    this.camera.save();
    switch (this.mode)
    {
      default:
        break;
      case 0:
      case 1:
        this.camera.rotateX(factor);
        break;
      case 2:
      case 3:
        this.camera.rotateY(factor);
    }

    this.camera.getMatrix(matrix);
    this.camera.restore();
  }
}
