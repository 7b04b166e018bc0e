/*
 * Wipes the outgoing image away from one corner, or from all four at once, uncovering the incoming
 * frame given to applyFadeIn first. renderPanels copies the outgoing bitmap and clears rectangles
 * whose size grows with elapsed frames over duration. drawPanels lays that copy over the incoming
 * frame using the outgoing image's matrix. Outside the window only the incoming frame is drawn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class PanelWipeTransition extends BaseTransition {

	/**
	 * 0 top left, 1 top right, 2 bottom right, 3 bottom left, 4 all four corners; other values are
	 * ignored.
	 */
	private int mode;

	public PanelWipeTransition(BitmapSource bitmapSource) {
		super(bitmapSource);
		mode = 0;
		randomize();
	}

	@Override
	public void setMode(int mode) {
		if (mode > -1 && mode < 5) {
			this.mode = mode;
		}
	}

	@Override
	public void randomize() {
		setMode(random.nextInt(5));
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap, Paint paint,
			int firstImageIndex, int progress, int w, int h) {
		drawPanels(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, progress, w, h);
	}

	private void drawPanels(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint,
			Bitmap secondFrameBitmap, int firstImageIndex, int progress, int w, int h) {
		if (FrameUtils.isTransitionFrame(firstImageIndex, progress)) {
			int range = FrameUtils.getFrameRange(firstImageIndex)[0];
			progress = progress - range;

			int duration = (int) (range + 15.0F) - range;

			applyFadeIn(canvas, secondFrameBitmap, secondImageMatrix, progress, duration);

			if (firstImageIndex != 0) {
				Bitmap panels = renderPanels(getBitmap(firstImageIndex), progress, duration, w, h);
				canvas.drawBitmap(panels, firstImageMatrix, paint);
			}
		} else {
			canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
		}
	}

	private Bitmap renderPanels(Bitmap bitmap, int progress, int duration,
			int w, int h) {
		Bitmap output = createBitmap(bitmap.getWidth(), bitmap.getHeight());
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// CLEAR is set only after the copy is drawn, or the copy itself would be erased.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// In mode 4 each rectangle grows to half the frame, so the four meet at the center at
		// ratio 1. With w 800 and ratio 0.5, each is 200 wide: 0 to 200 and 600 to 800.
		boolean inCenter = mode == 4;
		float ratio = ((float) progress)/(float)duration;
		// covered extent along the width and height
		float x = ratio * (inCenter ? w/2f : w);
		float y = ratio * (inCenter ? h/2f : h);
		// x + left always equals w and y + top always equals h, anchoring those rectangles to the
		// right or bottom edge.
		float left = w - x;
		float top = h - y;
		switch (mode) {
		case 1:
			// wipe from the top right corner
			canvas.drawRect(left, 0, x + left	, y	, paint);
			break;
		case 2:
			// wipe from the bottom right corner
			canvas.drawRect(left, top, x + left, y + top, paint);
			break;
		case 3:
			// wipe from the bottom left corner
			canvas.drawRect(0, top, x, y + top, paint);
			break;
		case 4:
			// wipe from all four corners
			canvas.drawRect(0, 0, x, y, paint);
			canvas.drawRect(left, top, x + left, y + top, paint);
			canvas.drawRect(left, 0, x + left, y, paint);
			canvas.drawRect(0, top, x, y + top, paint);
			break;
		default:
			// wipe from the top left corner
			canvas.drawRect(0, 0, x, y	, paint);
			break;
		}
		// The paint is shared, so the transfer mode is reset for later draws.
		paint.setXfermode(null);
		return output;
	}

	@Override
	public int getModeCount() {
		return 5;
	}

}
