/*
 * Flips from the outgoing image to the incoming one by turning each face about an edge with
 * android.graphics.Camera while cross-fading their alpha. The axis field chooses the turn: 0 about
 * the vertical axis, 1 about the horizontal one. For each face, rotateCamera writes a fresh
 * rotation into the matrix and translations move the pivot to the hinge edge. postConcat then
 * applies that image's own matrix. Outside the window, or for image index 0, the incoming frame is
 * drawn plainly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class CameraFlipTransition extends BaseTransition {

	private final Camera camera;
	private int axis;
	public CameraFlipTransition(BitmapSource bitmapSource) {
		super(bitmapSource);
		camera = new Camera();
		axis = 1;
		randomize();
	}

	@Override
	public void setMode(int mode) {
		if (mode > -1 && mode < 2) {
			axis = mode;
		}
	}

	@Override
	public void randomize() {
		setMode(random.nextInt(2));
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint,
			int firstImageIndex, int frameIndex, int w, int h) {
		int range = FrameUtils.getFrameRange(firstImageIndex)[0];
		// Elapsed frames over FrameUtils.FPS. At ratio 0.5 the outgoing face turns 45 degrees and
		// easing is 127, so the faces draw at alpha 128 and 127.
		float ratio = ((float)(frameIndex-range))/FrameUtils.FPS;
		float degrees = ratio*90.0f;
		int easing = (int) (ratio*255.0f);

		if(FrameUtils.isTransitionFrame(firstImageIndex, frameIndex) && firstImageIndex != 0){
			canvas.save();
			Matrix matrix = new Matrix();
			if(axis != 1){
				rotateCamera(degrees, matrix);
				// Pivot at the right edge, middle height, so the outgoing face hinges there while
				// turning from 0 to 90 degrees.
				matrix.preTranslate(-w, -h/2.0f);
				matrix.postTranslate(w, h/2.0f);
				matrix.postConcat(firstImageMatrix);
				this.paint.setAlpha(255 - easing); // fade out old img
				canvas.drawBitmap(getBitmap(firstImageIndex), matrix, this.paint);

				// The incoming face turns from -90 to 0 degrees as degrees goes to 90, hinged on
				// its left edge.
				rotateCamera(degrees-90, matrix);
				matrix.preTranslate(0, -secondFrameBitmap.getHeight()/2.0f);
				matrix.postTranslate(0, secondFrameBitmap.getHeight()/2.0f);
				matrix.postConcat(secondImageMatrix);
				this.paint.setAlpha(easing); // fade in incoming img
				canvas.drawBitmap(secondFrameBitmap, matrix, this.paint);
			}else{
				rotateCamera(-degrees, matrix);
				// Here the outgoing face hinges on its bottom edge and turns by -degrees. The
				// incoming face hinges on its top edge and turns from 90 down to 0.
				matrix.preTranslate(-w/2.0f, -h);
				matrix.postTranslate(w/2.0f, h);
				matrix.postConcat(firstImageMatrix);
				this.paint.setAlpha(255 - easing); // fade out old img
				canvas.drawBitmap(getBitmap(firstImageIndex), matrix, this.paint);

				rotateCamera(90-degrees, matrix);
				matrix.preTranslate(-secondFrameBitmap.getWidth()/2.0f, 0);
				matrix.postTranslate(secondFrameBitmap.getWidth()/2.0f, 0);
				matrix.postConcat(secondImageMatrix);
				this.paint.setAlpha(easing); // fade in incoming img
				canvas.drawBitmap(secondFrameBitmap, matrix, this.paint);
			}
			canvas.restore();
		}else{
			canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
		}
	}

	/**
	 * Rotates about Y when axis is 0 and about X otherwise; save and restore stop rotations
	 * accumulating across calls.
	 */
	private void rotateCamera(float degrees, Matrix matrix) {
		camera.save();
		if(axis == 0){
			camera.rotateY(degrees);
		}else{
			camera.rotateX(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
	}

	@Override
	public int getModeCount() {
		return 2;
	}
}
