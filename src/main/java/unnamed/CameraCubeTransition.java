/*
 * Slides the outgoing and incoming images side by side, moving both by one offset so their shared
 * edge travels across the canvas. For each face, rotateCamera writes a fresh matrix, translations
 * shift it in bitmap space, and postConcat then applies that image's own matrix. Modes 0 and 1
 * slide horizontally and modes 2 and 3 vertically. The odd mode reverses direction by swapping
 * which bitmap sits on which side. Outside the window, or for image index 0, only the incoming
 * frame is drawn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class CameraCubeTransition extends BaseTransition {
	private int mode;
	private final Camera camera;

	public CameraCubeTransition(BitmapSource bitmapSource) {
		super(bitmapSource);
		camera = new Camera();
		mode = 2;
		randomize();
	}

	@Override
	public void setMode(int mode) {
		if (mode > -1 && mode < 4) {
			this.mode = mode;
		}
	}

	@Override
	public void randomize() {
		setMode(random.nextInt(4));
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint,
			int firstImageIndex, int frameIndex, int w, int h) {
		drawFaces(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, frameIndex, w, h);
	}

	private void drawFaces(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint,
			Bitmap secondFrameBitmap, int firstImageIndex, int frameIndex, int w, int h) {
		int range[] = FrameUtils.getFrameRange(firstImageIndex);
		// Elapsed frames over FrameUtils.FPS, so the offset reaches the full width or height FPS
		// frames after the window opens.
		float ratio = ((float) (frameIndex - range[0])) / FrameUtils.FPS;
		float y = ratio * h;
		float x = ratio * w;
		if (FrameUtils.isTransitionFrame(firstImageIndex, frameIndex) && firstImageIndex != 0) {
			canvas.save();
			Matrix matrixA = new Matrix();
			// The odd modes set flipped and fall through into the case below them, which swaps
			// bitmaps and matrices. With w 1000 and ratio 0.25, mode 0 puts the outgoing image at
			// 250 and the incoming one at -750. Mode 1 uses x 750, putting the incoming image at
			// 750 and the outgoing one at -250.
			boolean flipped = false;
			switch (mode) {
			case 1:
				flipped = true;
				x = w - x;
			default:
				// horizontal slide
				rotateCamera(matrixA);
				// The vertical pre and post shifts cancel, leaving a net shift of x, so this face
				// starts at x.
				matrixA.preTranslate(0, -h / 2.0f);
				matrixA.postTranslate(x, h / 2.0f);
				matrixA.postConcat(flipped ? secondImageMatrix : firstImageMatrix);
				canvas.drawBitmap(flipped ? secondFrameBitmap : getBitmap(firstImageIndex),matrixA, this.paint);

				// camera.getMatrix overwrites matrixA, so the second face starts without the first
				// face's shifts.
				rotateCamera(matrixA);
				// A net shift of x - w places this face directly before the first one.
				matrixA.preTranslate(-w, -h / 2.0f);
				matrixA.postTranslate(x, h / 2.0f);
				matrixA.postConcat(flipped ? firstImageMatrix : secondImageMatrix);
				canvas.drawBitmap(flipped ? getBitmap(firstImageIndex) : secondFrameBitmap, matrixA, this.paint);

				break;
			case 3:
				flipped = true;
				y = h - y;
			case 2:
				// vertical slide
				rotateCamera(matrixA);
				// Same as the horizontal case turned on its side: net shifts of y here and y - h
				// for the second face.
				matrixA.preTranslate(-w / 2.0f, 0);
				matrixA.postTranslate(w / 2.0f, y);
				matrixA.postConcat(flipped ? secondImageMatrix : firstImageMatrix);

				canvas.drawBitmap(flipped ? secondFrameBitmap : getBitmap(firstImageIndex), matrixA, this.paint);

				rotateCamera(matrixA);
				matrixA.preTranslate(-w / 2.0f, -h);
				matrixA.postTranslate(w / 2.0f, y);
				matrixA.postConcat(flipped ? firstImageMatrix : secondImageMatrix);
				canvas.drawBitmap(flipped ? getBitmap(firstImageIndex) : secondFrameBitmap, matrixA, this.paint);
				break;
			}
			canvas.restore();
		} else {
			canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
		}
	}

	/**
	 * Loads the camera transform into matrix with both rotations at zero degrees; save and restore
	 * leave the camera unchanged between calls.
	 */
	private void rotateCamera(Matrix matrix) {
		camera.save();
		camera.rotateX(0);
		camera.rotateY(0);
		camera.getMatrix(matrix);
		camera.restore();
	}

	@Override
	public int getModeCount() {
		return 4;
	}
}
