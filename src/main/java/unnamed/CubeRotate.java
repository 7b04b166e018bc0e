/*
 * Animates a cube-face turn. On transition frames the outgoing image goes through applyFadeOut,
 * and for indexes after the first the incoming bitmap is tilted by a Camera from 90 degrees down
 * to flat while sliding in from one edge. Progress over fifteen frames drives both the angle and
 * the slide offset, and mode selects the edge the image enters from. Frames outside the transition
 * get only a plain draw of the incoming bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Rotate the current frame on the x or y axis, in the direction
 * of the next frame's position, "pushing" the next image from the edge of
 * the screen in to the resting position.
 * This transition has 4 modes:
 * + two rotating about the x axis, from the top or the bottom;
 * + two rotating about the y axis, from the left or the right.
 */
public class CubeRotate extends BaseTransition {


	private int mode = 1;
	private final Camera camera = new Camera();

	public CubeRotate(BitmapSource source) {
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
		drawFrame(canvas, firstImageMatrix, secondImageMatrix, paint, bitmap, index, frame, frame_width, frame_height);
	}

	private void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint, Bitmap bitmap, int index, int frame, int frame_width, int frame_height) {

		int[] frames = FrameUtils.getFrameRange(index);
		int startFadeInAt = frames[0];
		int fade_frame = frame - startFadeInAt;
		// Fifteen for ordinary start frames, since (int) (start + 15f) - start.
		int steps = ((int) (startFadeInAt + 15f)) - startFadeInAt;

		// Frame 5 of 15 gives 30 degrees and power 1/3, so each offset is a third of the frame's
		// height or width.
		float degrees = fade_frame * 1f / steps * 90;
		float power = degrees / 90;
		float verOffset = power * frame_height;
		float horOffset = power * frame_width;

		if (FrameUtils.isTransitionFrame(index, frame)) {

			applyFadeOut(canvas, getBitmap(index), firstImageMatrix, fade_frame, steps);
			if (index != 0) {

				// The saved count is restored after the switch.
				int saveCount = canvas.save();

				Matrix matrix = new Matrix();

				switch (mode) {
					case 1:

						// Mode 1 pivots on the bottom-centre point and moves it from y 0
						// (verOffset 0) to the frame height, so the image enters from the top
						// while untilting from 90 degrees.
						camera.save();
						camera.rotateX(90 - degrees);
						camera.getMatrix(matrix);
						camera.restore();

						matrix.preTranslate(-frame_width / 2f, -frame_height);
						matrix.postTranslate(frame_width / 2f, verOffset);
						matrix.postConcat(secondImageMatrix);
						// Draws with the inherited paint field rather than the paint argument.
						canvas.drawBitmap(bitmap, matrix, this.paint);

						break;
					case 2:

						// Mode 2 pivots on the right edge and carries it from x 0 to the full
						// width, entering from the left.
						camera.save();
						camera.rotateY(degrees - 90);
						camera.getMatrix(matrix);
						camera.restore();

						matrix.preTranslate(-frame_width, -frame_height / 2f);
						matrix.postTranslate(horOffset, frame_height / 2f);
						matrix.postConcat(secondImageMatrix);

						canvas.drawBitmap(bitmap, matrix, this.paint);

						break;

					case 3:

						// Mode 3 pivots on the left edge, placed at width minus horOffset,
						// entering from the right.
						camera.save();
						camera.rotateY(90 - degrees);
						camera.getMatrix(matrix);
						camera.restore();

						matrix.preTranslate(0, -frame_height / 2f);
						matrix.postTranslate(frame_width - horOffset, frame_height / 2f);
						matrix.postConcat(secondImageMatrix);

						canvas.drawBitmap(bitmap, matrix, this.paint);

						break;
					default:

						// Mode 0 pivots on the top edge, placed at height minus verOffset,
						// entering from the bottom.
						camera.save();
						camera.rotateX(degrees - 90);
						camera.getMatrix(matrix);
						camera.restore();

						matrix.preTranslate(-frame_width / 2f, 0);
						matrix.postTranslate(frame_width / 2f, frame_height - verOffset);
						matrix.postConcat(secondImageMatrix);

						canvas.drawBitmap(bitmap, matrix, this.paint);

				}
				canvas.restoreToCount(saveCount);
			}

		} else {
			canvas.drawBitmap(bitmap, secondImageMatrix, paint);
		}
	}

	@Override
	public int getModeCount() {
		return 4;
	}


}
