/*
 * Renders one frame of a bar wipe from the outgoing image to the incoming one. Inside the
 * transition window, applyFadeIn is given the incoming frame first. A copy of the outgoing image
 * is then drawn over it, with a growing bar cleared out of the copy so the incoming image shows
 * through. The mode field picks which of four edges the bar grows from. Outside the window only
 * the incoming frame is drawn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BarWipeTransition extends BaseTransition {
	/**
	 * Bar origin: 0 left, 1 right, 2 top, 3 bottom; setMode ignores anything outside 0 to 3.
	 */
	private int mode;
	public BarWipeTransition(BitmapSource bitmapSource) {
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
		drawBars(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, progress, w, h);
	}

	private void drawBars(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint,
			Bitmap secondFrameBitmap, int firstImageIndex, int progress, int w, int h) {
		if (FrameUtils.isTransitionFrame(firstImageIndex, progress)) {
			int range = FrameUtils.getFrameRange(firstImageIndex)[0];
			progress = progress - range;

			// For ordinary start frames the float round trip gives back start + 15, so duration
			// comes out as 15 frames.
			int duration = (int) (range + 15.0F) - range;

			applyFadeIn(canvas, secondFrameBitmap, secondImageMatrix, progress, duration);

			if (firstImageIndex != 0) {
				Bitmap bars = renderBar(getBitmap(firstImageIndex), progress, duration, w, h);
				canvas.drawBitmap(bars, firstImageMatrix, paint);
			}
		} else {
			canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
		}
	}

	private Bitmap renderBar(Bitmap bitmap, int progress, int duration, int w, int h) {
		Bitmap output = createBitmap(bitmap.getWidth(), bitmap.getHeight());
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// CLEAR is set only after the copy is drawn, because with it active earlier the copy
		// itself would be erased. The paint is shared, so the transfer mode is reset before
		// returning.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		float ratio = ((float) progress)/(float)duration;
		// covered extent along the width and height
		float x = ratio * w;
		float y = ratio * h;
		float left = w - x;
		float top = h - y;
		switch (mode) {
		// With h 500 and ratio 0.4, y is 200 and top is 300, so rows 300 to 500 are cleared; y +
		// top always equals h.
		case 3:
			// bottom to top
			canvas.drawRect(0, top, w, y + top	, paint);
			break;
		case 2:
			// top to bottom
			canvas.drawRect(0, 0, w, y, paint);
			break;
		case 1:
			//  right to left
			canvas.drawRect(left, 0, x + left, h, paint);
			break;
		default:
			// left to right
			canvas.drawRect(0, 0, x, h, paint);
			break;
		}
		paint.setXfermode(null);
		return output;
	}

	@Override
	public int getModeCount() {
		return 4;
	}

}
