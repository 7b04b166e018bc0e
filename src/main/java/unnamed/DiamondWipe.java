/*
 * Reveals the incoming image through a diamond whose corners move linearly with progress. On
 * transition frames after the first, drawFrame hands the incoming bitmap to applyFadeIn and then
 * draws a masked copy of the outgoing image over it. In mode 0 the mask is the outgoing image with
 * a diamond cleared from the centre that grows until it covers the frame. In mode 1 the outgoing
 * image is kept only inside a diamond that starts covering the frame and shrinks to the centre.
 * The constructor randomizes between the two modes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Transition that reveals the next frame through a diamond-shaped mask.
 */
public class DiamondWipe extends BaseTransition {


	/**
	 * Animation direction used by the diamond mask.
	 */
	private int mode = 0;

	public DiamondWipe(BitmapSource source) {
		super(source);
		randomize();
	}

	@Override
	public void setMode(int direction) {
		// Only 0 and 1 are accepted; any other value keeps the current mode.
		this.mode = (direction > -1 && direction < 2) ? direction : this.mode;
	}

	@Override
	public void randomize() {
		setMode(random.nextInt(2));
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap bitmap, Paint paint, int index, int frame, int frame_width, int frame_height) {
		// Index 0 and frames outside the transition fall through to a plain draw of the incoming
		// bitmap.
		if (FrameUtils.isTransitionFrame(index, frame) && index != 0) {
			int fade_frame = frame - FrameUtils.getFrameRange(index)[0];
			int steps = FrameUtils.FPS;

			applyFadeIn(canvas, bitmap, secondImageMatrix, fade_frame, steps);


			Bitmap masked = buildDiamondMask(getBitmap(index), fade_frame, steps, frame_width, frame_height);

			canvas.drawBitmap(masked, firstImageMatrix, paint);
		} else {
			canvas.drawBitmap(bitmap, secondImageMatrix, paint);
		}
	}

	private Bitmap buildDiamondMask(Bitmap bitmap, int frame, int steps, int frame_width, int frame_height) {
		Bitmap mask = createBitmap(bitmap.getWidth(), bitmap.getHeight());

		Canvas canvas = new Canvas(mask);

		// Progress in 0..1; here steps is FPS rather than 15.
		float coefficient = (float) frame / steps;
		float offset = 1.5f;


		float frame_width_half = frame_width / 2f;
		float frame_height_half = frame_height / 2f;

		// Each vertex moves from the centre at t=0 to half a frame beyond an edge at t=1. With
		// width 800 and t=0.5, v_diff is lerp(0.5, 400, 1200) = 800 and v_neg_diff is 0. At t=1
		// the diamond's sides pass through the frame's corners, so it covers the whole frame.
		int v_diff = (int) lerp(coefficient, frame_width_half, frame_width * offset);
		int v_neg_diff = (int) lerp(coefficient, frame_width_half, -frame_width / 2f);
		int h_diff = (int) lerp(coefficient, frame_height_half, -frame_height / 2f);
		int h_neg_diff = (int) lerp(coefficient, frame_height_half, frame_height * offset);

		Path diamond = new Path();


		// Mode 1 swaps each pair of endpoints, so the diamond shrinks instead of growing.
		if (mode == 1) {
			v_diff = (int) lerp(coefficient, frame_width * offset, frame_width_half);
			v_neg_diff = (int) lerp(coefficient, -frame_width / 2f, frame_width_half);
			h_diff = (int) lerp(coefficient, -frame_height / 2f, frame_height_half);
			h_neg_diff = (int) lerp(coefficient, frame_height * offset, frame_height_half);
		}


		diamond.moveTo(frame_width_half, h_diff);
		diamond.lineTo(v_neg_diff, frame_height_half);
		diamond.lineTo(frame_width_half, h_neg_diff);
		diamond.lineTo(v_diff, frame_height_half);
		diamond.close();


		if (mode != 0) {
			// The diamond is drawn onto the empty mask first; SRC_IN then keeps the bitmap only
			// where the diamond left pixels.
			canvas.drawPath(diamond, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, 0, 0, paint);
		} else {

			canvas.drawBitmap(bitmap, 0, 0, paint);


			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPath(diamond, paint);
		}
		paint.setXfermode(null);

		return mask;
	}

	private float lerp(float t, float v0, float v1) {
		// Returns v0 at t=0 and v1 at t=1; callers cast the result to int, truncating toward zero.
		return v0 + t * (v1 - v0);

	}

	@Override
	public int getModeCount() {
		return 2;
	}
}
