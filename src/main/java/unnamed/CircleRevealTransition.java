/*
 * Reveals the incoming image through a circle that grows from a corner or an edge midpoint, over
 * the outgoing image drawn first by drawFadeOutFrame. renderCircle builds a per-frame bitmap that
 * holds only the part of the incoming image inside the circle. drawCircleReveal draws that bitmap
 * with the incoming image's matrix. The shape field picks the circle's center. Outside the
 * transition window only the incoming frame is drawn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CircleRevealTransition extends BaseTransition {
	/**
	 * Center: 0 top left, 1 top right, 2 bottom right, 3 bottom left via the default case, 4 to 7
	 * the edge midpoints.
	 */
	private int shape;

	public CircleRevealTransition(BitmapSource bitmapSource) {
		super(bitmapSource);
		shape = 3;
		randomize();
	}

	@Override
	public void setMode(int mode) {
		if (mode > -1 && mode < 8) {
			shape = mode;
		}
	}

	@Override
	public void randomize() {
		setMode(random.nextInt(8));
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint,
			int firstImageIndex, int frameIndex, int w, int h) {
		drawCircleReveal(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, frameIndex, w, h);
	}

	private void drawCircleReveal(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix,
			Paint paint, Bitmap secondFrameBitmap, int firstImageIndex, int frameIndex, int w, int h) {
		if (FrameUtils.isTransitionFrame(firstImageIndex, frameIndex)) {
			int range = FrameUtils.getFrameRange(firstImageIndex)[0];
			// elapsed drives the radius, while drawFadeOutFrame still takes the unadjusted
			// frameIndex.
			int elapsed = frameIndex - range;

			// For ordinary start frames this works out to 15 frames.
			int duration = (int) (range + 15.0F) - range;

			drawFadeOutFrame(canvas, getBitmap(firstImageIndex), firstImageMatrix, firstImageIndex, frameIndex);

			// For image index 0 the window shows only what drawFadeOutFrame draws.
			if (firstImageIndex != 0) {
				Bitmap circle = renderCircle(secondFrameBitmap, elapsed, duration, w, h);
				canvas.drawBitmap(circle, secondImageMatrix, paint);
			}
		} else {
			canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
		}
	}

	private Bitmap renderCircle(Bitmap bitmap, int progress, int duration, int w, int h) {
		Bitmap output = createBitmap(bitmap.getWidth(),  bitmap.getHeight());
		Canvas canvas = new Canvas(output);

		// On the last frame the radius is the diagonal of the w by h frame, so the circle covers
		// it from any origin; 1000 by 1000 gives about 1414.
		float radius = (float) ((progress) * (float) Math.hypot(w, h)/duration);
		// The circle goes onto the empty output first and acts as a mask. The SRC_IN draw below
		// keeps bitmap pixels only inside it, so swapping the two draws would leave a plain
		// circle. With shape 1, w 800, h 600 and progress 5 of 15, the radius is 1000 * 5 / 15,
		// about 333, around (800, 0).
		switch (shape) {
		case 0:
			// top left
			canvas.drawCircle(0, 0, radius, paint);
			break;
		case 1:
			// top right
			canvas.drawCircle(w, 0, radius, paint);
			break;
		case 2:
			// bottom right
			canvas.drawCircle(w, h, radius, paint);
			break;
		case 4:
			// top center
			canvas.drawCircle(w/2f, 0, radius, paint);
			break;
		case 5:
			// center right
			canvas.drawCircle(w, h/2f, radius, paint);
			break;
		case 6:
			// bottom center
			canvas.drawCircle(w/2f, h, radius, paint);
			break;
		case 7:
			// center left
			canvas.drawCircle(0, h/2f, radius, paint);
			break;
		default:
			// bottom left
			canvas.drawCircle(0, h, radius, paint);
			break;
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		// The paint is a shared field, so the transfer mode is cleared to keep later draws normal.
		paint.setXfermode(null);
		return output;
	}

	@Override
	public int getModeCount() {
		return 8;
	}
}
