/*
 * Draws the incoming bitmap with a paint alpha that rises from 40 to 255 across the transition
 * frames, falls from 255 to 40 across the fade-out frames, and is 255 otherwise.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Fade transition that ramps the frame's alpha in and out.
 */
public class FadeTransition extends BaseTransition {

	public FadeTransition(BitmapSource source) {
		super(source);
	}

	@Override
	public int getModeCount() {
		return 1;
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap bitmap, Paint paint, int index, int frame, int frame_width, int frame_height) {
		drawFade(canvas, secondImageMatrix, bitmap, index, frame, 40, 255);
	}

	private void drawFade(Canvas canvas, Matrix matrix, Bitmap bitmap, int index, int frame, int begin, int end) {
		int[] frames = FrameUtils.getFrameRange(index);
		if (FrameUtils.isTransitionFrame(index, frame)) {
			// Uses integer arithmetic: halfway through, alpha is 40 + 215 / 2 = 147. This sets the
			// inherited paint field, since drawFade takes no paint argument.
			int alpha = begin + (end - begin) * (frame - frames[0]) / FrameUtils.FPS;
			paint.setAlpha(alpha);
		} else if (FrameUtils.isInFadeOut(index, frame)) {
			int alpha = end + (begin - end) * (frame - (frames[1] - FrameUtils.FPS)) / FrameUtils.FPS;
			paint.setAlpha(alpha);
		} else {
			paint.setAlpha(255);
		}
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
