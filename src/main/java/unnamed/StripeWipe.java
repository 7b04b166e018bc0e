/*
 * Erases a stripe from a copy of the outgoing image, widening it with progress until it covers the
 * frame, so the incoming image passed to applyFadeIn shows through. Mode 0 uses a centred vertical
 * stripe, mode 1 a centred horizontal band, and modes 2 and 3 diagonal bands from opposite sides.
 * The constructor randomizes the mode. Index 0 gets only the fade-in, and frames outside the
 * transition get a plain draw.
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
 * Transition that clears a growing stripe out of the next frame.
 */
public class StripeWipe extends BaseTransition {


	/**
	 * Animation direction used by the stripe mask.
	 */
	private int mode = 0;

	public StripeWipe(BitmapSource source) {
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
		if (FrameUtils.isTransitionFrame(index, frame)) {

			int[] frames = FrameUtils.getFrameRange(index);
			int startFadeInAt = frames[0];
			int fade_frame = frame - startFadeInAt;
			// Fifteen for ordinary start frames.
			int steps = ((int) (startFadeInAt + 15f)) - startFadeInAt;

			applyFadeIn(canvas, bitmap, secondImageMatrix, fade_frame, steps);

			if (index != 0) {
				Bitmap outgoing = getBitmap(index);
				outgoing = buildStripes(outgoing, fade_frame, steps, frame_width, frame_height);
				canvas.drawBitmap(outgoing, firstImageMatrix, paint);
			}

		} else {
			canvas.drawBitmap(bitmap, secondImageMatrix, paint);
		}
	}

	private Bitmap buildStripes(Bitmap bitmap, int frame, int steps, int frame_width, int frame_height) {
		Bitmap mask = createBitmap(bitmap.getWidth(), bitmap.getHeight());

		Canvas canvas = new Canvas(mask);

		// The bitmap is copied into the new mask first; the shapes below are then erased from it
		// with CLEAR.
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		float coefficient = (float) frame / steps;
		float ver_size = coefficient * frame_width;
		float hor_size = coefficient * frame_height;

		// The margin left over on both sides together. With width 1000 and coefficient 0.4,
		// ver_size is 400 and the vertical stripe runs from 300 to 700.
		float inv_coefficient_x = frame_width - ver_size;
		float inv_coefficient_y = frame_height - hor_size;

		Path path = new Path();

		switch (mode) {
			case 1:
				canvas.drawRect(0, (inv_coefficient_y) / 2f, frame_width, (inv_coefficient_y) / 2f + hor_size, paint);
				break;
			case 2:
				// The band's left end spans -hor_size..hor_size and its right end
				// height-hor_size..height+hor_size. At coefficient 1 both ends cover 0..height,
				// clearing the whole frame.
				path.moveTo(0f, -hor_size);
				path.lineTo(0f, hor_size);
				path.lineTo(frame_width, frame_height + hor_size);
				path.lineTo(frame_width, inv_coefficient_y);
				canvas.drawPath(path, paint);
				break;
			case 3:
				// Mirror of mode 2, anchored on the right edge.
				path.moveTo(frame_width, -hor_size);
				path.lineTo(frame_width, hor_size);
				path.lineTo(0f, frame_height + hor_size);
				path.lineTo(0f, inv_coefficient_y);
				canvas.drawPath(path, paint);
				break;
			default:
				canvas.drawRect((inv_coefficient_x) / 2f, 0, ver_size + (inv_coefficient_x) / 2f, frame_height, paint);
		}
		// Resetting keeps the shared paint from clearing pixels on later draws.
		paint.setXfermode(null);

		return mask;
	}

	@Override
	public int getModeCount() {
		return 4;
	}
}
