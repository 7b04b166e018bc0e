/*
 * Clears a copy of the outgoing image in two halves, each with its own direction or timing, so the
 * incoming frame given to applyFadeIn first shows through. drawQuadrants turns the frame index
 * into elapsed frames and a duration. renderQuadrants punches CLEAR rectangles into the copy, and
 * the result is drawn over the incoming frame. Modes 0 and 2 sweep both halves at once in opposite
 * directions. Modes 1 and 3 finish the first half by the midpoint and start the second after it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class QuadrantWipeTransition extends BaseTransition {
	private int mode;
	public QuadrantWipeTransition(BitmapSource bitmapSource) {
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
		drawQuadrants(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, progress, w, h);
	}

	private void drawQuadrants(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint,
			Bitmap secondFrameBitmap, int firstImageIndex, int progress, int w, int h) {
		if (FrameUtils.isTransitionFrame(firstImageIndex, progress)) {
			int range = FrameUtils.getFrameRange(firstImageIndex)[0];
			progress = progress - range;

			// For ordinary start frames this works out to 15 frames.
			int duration = (int) (range + 15.0F) - range;

			applyFadeIn(canvas, secondFrameBitmap, secondImageMatrix, progress, duration);

			if (firstImageIndex != 0) {
				Bitmap quadrants = renderQuadrants(getBitmap(firstImageIndex), progress, duration,
						w, h);
				canvas.drawBitmap(quadrants, firstImageMatrix, paint);
			}
		} else {
			canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
		}
	}

	private Bitmap renderQuadrants(Bitmap bitmap, int progress, int duration, int w,
			int h) {
		Bitmap output = createBitmap(bitmap.getWidth(), bitmap.getHeight());
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		float ratio = ((float) progress)/(float)duration;
		// covered extent along the width and height
		float x = ratio * w;
		float y = ratio * h;
		float left = w - x;
		float top = h - y;
		float tempX;
		float tempY;
		switch (mode) {
		case 1:
			// top half first, bottom half after the midpoint
			tempX = w * (progress / (duration / 2f));
			canvas.drawRect(0, 0, tempX, h/2f, paint);
			if (progress > duration / 2) {
				// The span starts at left and runs to the right edge. With w 900, progress 8 of 15
				// gives x 480, so 420 to 900 is cleared; at progress 15 the whole bottom half is
				// cleared.
				canvas.drawRect(left, h/2f, left+tempX, h	, paint);
			}
			break;
		case 2:
			// left half from the top, right half offset from the bottom
			canvas.drawRect(0, 0, w/2f, y, paint);
			// Rows top to h, so the right half clears from the bottom up while the left clears
			// from the top down.
			canvas.drawRect(w/2f, top, w, y+top, paint);
			break;
		case 3:
			// left half first, right half after the midpoint
			tempY = h * (progress / (duration / 2f));
			canvas.drawRect(0, 0, w/2f, tempY, paint);
			if (progress > duration / 2) {
				canvas.drawRect(w/2f, top, w, tempY+top, paint);
			}

			break;
		default:
			// top half from the left, bottom half offset from the right
			canvas.drawRect(0, 0, x, h/2f, paint);
			canvas.drawRect(left, h/2f, x+left, h, paint);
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
