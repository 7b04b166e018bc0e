/*
 * Turns the outgoing image away and the incoming image into view by rotating them with a Camera,
 * about the x axis in modes 0 and 1 or the y axis in modes 2 and 3. Over FPS frames the angle runs
 * from 0 to 180 degrees. Below 90 degrees the outgoing image from getBitmap is drawn with
 * firstImageMatrix; from 90 degrees on, the incoming bitmap is drawn with secondImageMatrix.
 * applyRotation reads the shared mode field to pick the axis, and the constructor randomizes the
 * mode.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Transition that flips the frame about the x or y axis
 * to reveal the other frame
 */
public class CardFlip extends BaseTransition {


	private int mode = 1;
	private final Camera camera = new Camera();

	public CardFlip(BitmapSource source) {
		super(source);
		randomize();
	}

	@Override
	public void setMode(int direction) {
		this.mode = (direction > -1 && direction < 4) ? direction : this.mode;
	}

	@Override
	public void randomize() {
		setMode(random.nextInt(4));
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap bitmap, Paint paint, int index, int frame, int frame_width, int frame_height) {
		// Only reorders the arguments for the private overload.
		drawFrame(canvas, firstImageMatrix, secondImageMatrix, paint, bitmap, index, frame, frame_width, frame_height);
	}

	private void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint, Bitmap bitmap, int index, int frame, int frame_width, int frame_height) {

		int[] frames = FrameUtils.getFrameRange(index);
		int startFadeInAt = frames[0];
		int fade_frame = frame - startFadeInAt;
		int steps = FrameUtils.FPS;

		/*
		 * 0, 1 = flip about the x axis (opposite directions)
		 * 2, 3 = flip about the y axis (opposite directions)
		 */

		float half_frames = 1f * fade_frame / steps;
		// A quarter of the way through gives 45 degrees; three quarters gives 135.
		float degrees = half_frames * 180f;

		// Index 0 and frames outside the transition get the incoming bitmap drawn plainly.
		if (FrameUtils.isTransitionFrame(index, frame) && index != 0) {

			// Paired with the restore below; the rotation travels in matrix, so the canvas itself
			// is not transformed in between.
			canvas.save();

			Matrix matrix = new Matrix();
			switch (mode) {
				case 2:
				case 3:
					if (degrees < 90) {
						// Mode 3 turns the other way by negating the angle.
						if (mode == 3) degrees *= -1;

						applyRotation(degrees, matrix);

						// The Camera matrix rotates about the origin, so shifting by minus the
						// centre first and back afterwards pivots the image about its centre. The
						// image matrix is applied last to place the image on the canvas.
						matrix.preTranslate(-frame_width / 2f, -frame_height / 2f);
						matrix.postTranslate(frame_width / 2f, frame_height / 2f);
						matrix.postConcat(firstImageMatrix);

						canvas.drawBitmap(getBitmap(index), matrix, paint);

					} else {

						if (mode == 3) {
							// Maps 90..180 back toward 0 so the incoming image ends flat. At 135
							// degrees, mode 3 gives 45 and mode 2 gives -45, each the opposite
							// sign of its first half.
							degrees = 180 - degrees;
						} else {
							degrees = degrees - 180;
						}

						applyRotation(degrees, matrix);

						// This half uses the drawn bitmap's own size and secondImageMatrix.
						matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
						matrix.postTranslate(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
						matrix.postConcat(secondImageMatrix);

						canvas.drawBitmap(bitmap, matrix, paint);
					}
					break;
				default:
					if (degrees < 90) {
						if (mode == 1) degrees *= -1;

						applyRotation(degrees, matrix);
						matrix.preTranslate(-frame_width / 2f, -frame_height / 2f);
						matrix.postTranslate(frame_width / 2f, frame_height / 2f);
						matrix.postConcat(firstImageMatrix);

						canvas.drawBitmap(getBitmap(index), matrix, paint);

					} else {

						if (mode == 1) {
							degrees = 180 - degrees;
						} else {
							degrees = degrees - 180;
						}
						applyRotation(degrees, matrix);

						matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
						matrix.postTranslate(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
						matrix.postConcat(secondImageMatrix);

						canvas.drawBitmap(bitmap, matrix, paint);
					}
			}
			canvas.restore();

		} else {
			canvas.drawBitmap(bitmap, secondImageMatrix, paint);
		}
	}

	private void applyRotation(float degrees, Matrix matrix) {

		// save and restore keep rotations from piling up across calls, since this one Camera field
		// is reused for every frame.
		camera.save();

		if (mode == 1 || mode == 0) {
			camera.rotateX(degrees);
		} else {
			camera.rotateY(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
	}

	@Override
	public int getModeCount() {
		return 4;
	}
}
