/*
 * Cross-fades by drawing the incoming image with drawFadeInFrame and then, for every index after
 * the first, drawing the outgoing image over it with a color filter that lightens it toward white.
 * The lightening strength comes from the previous index's frame range and rises across that
 * range's final FPS frames. Outside the transition only the incoming bitmap is drawn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Fade transition that brightens the previous frame through a color matrix.
 */
public class ColorFadeTransition extends BaseTransition {

	/**
	 * Selected mode; passed on to the frame drawing as a flag.
	 */
	private int mode = 0;

	public ColorFadeTransition(BitmapSource source) {
		super(source);
		randomize();
	}

	@Override
	public void setMode(int mode) {
		// Only 0 and 1 are accepted; any other value keeps the current mode.
		this.mode = (mode > -1 && mode < 2) ? mode : this.mode;
	}

	@Override
	public void randomize() {
		setMode(random.nextInt(2));
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap bitmap, Paint paint, int index, int frame, int frame_width, int frame_height) {
		drawFrame(canvas, firstImageMatrix, secondImageMatrix, paint, bitmap, index, frame, mode == 0);
	}

	private void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint, Bitmap bitmap, int index, int frame, boolean reverse) {
		if (FrameUtils.isTransitionFrame(index, frame)) {

			drawFadeInFrame(canvas, bitmap, secondImageMatrix, index, frame);

			if (index != 0) {
				bitmap = getBitmap(index);
				// index - 1 selects the previous image's frame range for the lightening ramp.
				drawColorFade(canvas, firstImageMatrix, bitmap, index - 1, frame);
			}

		} else {
			canvas.drawBitmap(bitmap, secondImageMatrix, paint);
		}
	}

	private void drawColorFade(Canvas canvas, Matrix matrix, Bitmap bitmap, int index, int frame) {
		int[] frames = FrameUtils.getFrameRange(index);
		int start_fadeout = frames[1] - FrameUtils.FPS;
		// This is (frame - start_fadeout) / FPS scaled to 255. For example, 10 frames into a
		// 20-frame fade-out gives (int) (0.5 * 255) = 127.
		int alpha = (int) (1f * (frame - start_fadeout) / (frames[1] - start_fadeout) * 255f);

		// Adds the same offset to the red, green and blue channels
		float[] matrix_array = new float[]{
				1, 0, 0, 0, alpha,
				0, 1, 0, 0, alpha,
				0, 0, 1, 0, alpha,
				0, 0, 0, 1, 0
		};

		// Paint here is the inherited field; clearing the filter afterwards keeps later draws
		// unfiltered.
		paint.setColorFilter(new ColorMatrixColorFilter(matrix_array));
		canvas.drawBitmap(bitmap, matrix, paint);
		paint.setColorFilter(null);
	}

	@Override
	public int getModeCount() {
		return 2;
	}
}
