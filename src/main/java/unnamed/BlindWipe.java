/*
 * Builds a wipe transition that erases wedge-shaped regions from the outgoing image so the
 * incoming image drawn beneath shows through. On transition frames drawFrame first hands the
 * incoming bitmap to applyFadeIn. Then, for every index except 0, it copies the outgoing bitmap
 * from getBitmap into a mask, erases a path sized by the frame's progress, and draws the result on
 * top with firstImageMatrix. The mode field picks which edge the two wedges grow along. setMode
 * and randomize change it, and the constructor leaves it at 3, which takes the default branch.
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
 * Blind wipe transition that cuts a growing path out of the next frame.
 */
public class BlindWipe extends BaseTransition {


	/**
	 * Animation direction used by the wipe mask.
	 */
	private int mode = 3;

	public BlindWipe(BitmapSource source) {
		super(source);
	}

	@Override
	public void setMode(int direction) {
		// Values outside 0..3 are ignored and the current mode is kept, so setMode(7) on a fresh
		// instance leaves mode at 3.
		this.mode = (direction > -1 && direction < 4) ? direction : this.mode;
	}

	@Override
	public void randomize() {
		setMode(random.nextInt(4));
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap bitmap, Paint paint, int index, int frame, int frame_width, int frame_height) {
		if (FrameUtils.isTransitionFrame(index, frame)) {
			int[] data = FrameUtils.getFrameRange(index);
			int startFadeInAt = data[0];
			int fade_frame = frame - startFadeInAt;
			// For ordinary start frames this is 15: with startFadeInAt 30, (int) 45f - 30 = 15, so
			// the wipe runs over fifteen frames.
			int steps = ((int) (startFadeInAt + 15f)) - startFadeInAt;

			// The incoming image is drawn first, so the outgoing copy drawn after it covers it
			// everywhere except where the mask was erased.
			applyFadeIn(canvas, bitmap, secondImageMatrix, fade_frame, steps);

			// The first image has no outgoing bitmap, so on its transition frames it only gets the
			// fade-in.
			if (index != 0) {
				Bitmap outgoing = getBitmap(index);
				outgoing = buildWipePath(outgoing, fade_frame, steps, frame_width, frame_height);
				canvas.drawBitmap(outgoing, firstImageMatrix, paint);
			}

		} else {
			canvas.drawBitmap(bitmap, secondImageMatrix, paint);
		}
	}

	private Bitmap buildWipePath(Bitmap bitmap, int frame, int steps, int frame_width, int frame_height) {
		// Erasing happens on this new bitmap, not on the bitmap passed in. Paint here is the
		// inherited field, since this method has no paint parameter.
		Bitmap mask = createBitmap(bitmap.getWidth(), bitmap.getHeight());
		Canvas canvas = new Canvas(mask);

		canvas.drawBitmap(bitmap, 0, 0, paint);

		// From here on the shared paint clears every pixel it covers to transparent, until
		// setXfermode(null) below.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Progress from 0 to 1: frame 6 of 15 gives 0.4.
		float coefficient = 1f * frame / steps;

		float halfWidth = frame_width / 2f;
		float halfHeight = frame_height / 2f;

		// How far each wedge has travelled. With a 1000x600 frame and coefficient 0.4, inv_coef_x
		// = 0.4 * (300 + 1000) = 520. inv_coef_y uses halfWidth plus the height instead.
		float inv_coef_y = (coefficient * (halfWidth + frame_height));
		float inv_coef_x = (coefficient * (halfHeight + frame_width));


		Path path = new Path();

		float positiveDiff = -1;
		float negativeDiff = -1;
		// Each case builds two contours that share a base along the frame's centre line. Case 0
		// grows along the right edge, case 1 along the left edge, case 2 along the bottom edge and
		// the default along the top edge.
		switch (mode) {
			case 1:
				path.moveTo(frame_width, halfHeight);
				path.lineTo(0, halfHeight);

				// Until inv_coef_x passes halfHeight, the upper wedge is a triangle ending on the
				// side edge; after that it wraps the corner. With the 520 above, positiveDiff is
				// 220 and the contour runs (1000,300), (0,300), (0,0), (220,0).
				positiveDiff = Math.abs(halfHeight - inv_coef_x);
				if (inv_coef_x < halfHeight) {
					path.lineTo(0f, positiveDiff);
				} else {
					path.lineTo(0f, 0f);
					path.lineTo(positiveDiff, 0f);
				}

				negativeDiff = Math.abs(halfHeight + inv_coef_x);
				path.moveTo(frame_width, halfHeight);
				path.lineTo(0, halfHeight);
				if (inv_coef_x < halfHeight) {
					path.lineTo(0f, negativeDiff);
				} else {
					path.lineTo(0f, frame_height);
					path.lineTo(positiveDiff, frame_height);
				}
				break;
			case 2:
				path.moveTo(halfWidth, 0);
				path.lineTo(halfWidth, frame_height);

				positiveDiff = Math.abs(halfWidth - inv_coef_y);
				if (inv_coef_y < halfWidth) {
					path.lineTo(positiveDiff, frame_height);
				} else {
					path.lineTo(0, frame_height);
					path.lineTo(0, frame_height - positiveDiff);
				}

				negativeDiff = Math.abs(halfWidth + inv_coef_y);
				path.moveTo(halfWidth, 0);
				path.lineTo(halfWidth, frame_height);

				if (inv_coef_y < halfWidth) {
					path.lineTo(negativeDiff, frame_height);
				} else {
					path.lineTo(frame_width, frame_height);
					path.lineTo(frame_width, frame_height - positiveDiff);
				}
				break;
			case 0:
				path.moveTo(0, halfHeight);
				path.lineTo(frame_width, halfHeight);

				positiveDiff = Math.abs(halfHeight - inv_coef_x);
				if (inv_coef_x < halfHeight) {
					path.lineTo(frame_width, positiveDiff);
				} else {
					path.lineTo(frame_width, 0);
					path.lineTo(frame_width - positiveDiff, 0);
				}

				negativeDiff = Math.abs(halfHeight + inv_coef_x);
				path.moveTo(0, halfHeight);
				path.lineTo(frame_width, halfHeight);

				if (inv_coef_x < halfHeight) {
					path.lineTo(frame_width, negativeDiff);
				} else {
					path.lineTo(frame_width, frame_height);
					path.lineTo(frame_width - positiveDiff, frame_height);
				}
				break;
			default:

				path.moveTo(halfWidth, frame_height);
				path.lineTo(halfWidth, 0);

				positiveDiff = Math.abs(halfWidth - inv_coef_y);
				if (inv_coef_y < halfWidth) {
					path.lineTo(positiveDiff, 0);
				} else {
					path.lineTo(0, 0);
					path.lineTo(0, positiveDiff);
				}

				negativeDiff = Math.abs(halfWidth + inv_coef_y);
				path.moveTo(halfWidth, frame_height);
				path.lineTo(halfWidth, 0);

				if (inv_coef_y < halfWidth) {
					path.lineTo(negativeDiff, 0);
				} else {
					path.lineTo(frame_width, 0);
					path.lineTo(frame_width, positiveDiff);
				}
		}
		// Both contours are drawn in one call, erasing the area they cover from the mask.
		canvas.drawPath(path, paint);
		// Resetting the xfermode keeps later draws with the same paint from clearing pixels.
		paint.setXfermode(null);

		return mask;
	}

	@Override
	public int getModeCount() {
		return 4;
	}
}
