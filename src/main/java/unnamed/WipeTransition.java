/*
 * Clears a growing rectangle out of a copy of the outgoing image, uncovering the incoming frame
 * given to applyFadeIn first. drawWipe turns the frame index into elapsed frames and a duration,
 * and renderWipe builds the cleared copy. drawWipe then draws the copy with the outgoing image's
 * matrix. The mode field picks one of four rectangle placements, two of which shift the canvas
 * first. Outside the window only the incoming frame is drawn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class WipeTransition extends BaseTransition {

	private int mode;
	public WipeTransition(BitmapSource bitmapSource) {
		super(bitmapSource);
		mode = 0;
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
			int firstImageIndex, int progress, int w, int h) {
		drawWipe(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, progress, w, h);
	}

	private void drawWipe(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint,
			Bitmap secondFrameBitmap, int firstImageIndex, int progress, int w, int h) {
		if (FrameUtils.isTransitionFrame(firstImageIndex, progress)) {
			int range = FrameUtils.getFrameRange(firstImageIndex)[0];
			progress = progress - range;

			// For ordinary start frames this works out to 15 frames.
			int duration = (int) (range + 15.0F) - range;

			applyFadeIn(canvas, secondFrameBitmap, secondImageMatrix, progress, duration);

			if (firstImageIndex != 0) {
				Bitmap wiped = renderWipe(getBitmap(firstImageIndex), progress, duration, w, h);
				canvas.drawBitmap(wiped, firstImageMatrix, paint);
			}
		} else {
			canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
		}
	}

	private Bitmap renderWipe(Bitmap bitmap, int progress, int duration, int w,
			int h) {
		Bitmap output = createBitmap(bitmap.getWidth(), bitmap.getHeight());
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Each rectangle spans from a far-side start such as top to a grown extent such as y, and
		// the two meet at ratio 0.5. At ratio 1 every mode covers 0 to w by 0 to h, clearing the
		// whole copy.
		float ratio = ((float) progress)/(float)duration;
		// covered extent along the width and height
		float x = ratio * w;
		float y = ratio * h;
		float left = w - x;
		float top = h - y;
		boolean isDownRight = false;
		int state = 0;
		switch (mode) {
		// Modes 1 and 3 save before translating by top or left and set isDownRight, so only they
		// restore to the saved count.
		case 1:
			isDownRight = true;
			state = canvas.save();
			// With h 600 and ratio 0.75, top is 150 and y is 450, so rows 0 to 450 of the
			// rectangle land at 150 to 600.
			canvas.translate(0, top);
			canvas.drawRect(left, 0, x, y, paint);
			break;
		case 2:
			canvas.drawRect(left, 0, x, y, paint);
			break;
		case 3:
			isDownRight = true;
			state = canvas.save();
			canvas.translate(left, 0);
			canvas.drawRect(0, top, x, y, paint);
			break;
		default:
			canvas.drawRect(0, top, x, y, paint);
			break;
		}
		if ( isDownRight ) {
			canvas.restoreToCount(state);
		}
		// The paint is shared, so the transfer mode is reset for later draws.
		paint.setXfermode(null);
		return output;
	}

	@Override
	public int getModeCount() {
		return 4;
	}

}
