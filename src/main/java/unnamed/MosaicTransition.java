/*
 * Breaks the outgoing image into a grid of tiles that are erased progressively over fifteen
 * frames, with the incoming image handed to applyFadeIn beneath. For each transition frame after
 * the first, buildMosaic copies the outgoing bitmap and clears a growing part of every cell, then
 * drawFrame draws the result with firstImageMatrix. Index 0 gets only the fade-in, and frames
 * outside the transition get a plain draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Transition that animates cells in a mosaic/tile grid.
 */
public class MosaicTransition extends BaseTransition {

	/**
	 * Current grid cell used while building the mask.
	 */
	private Rect cell = new Rect();

	/**
	 * Number of tile rows in the mosaic grid.
	 */
	private int rows = 40;
	/**
	 * Number of tile columns in the mosaic grid.
	 */
	private int columns = 20;

	public MosaicTransition(BitmapSource source) {
		super(source);

	}

	@Override
	public int getModeCount() {
		return 1;
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap bitmap, Paint paint, int index, int frame, int frame_width, int frame_height) {
		drawFrame(canvas, firstImageMatrix, secondImageMatrix, paint, bitmap, index, frame);
	}

	private void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint, Bitmap bitmap, int index, int frame) {
		if (FrameUtils.isTransitionFrame(index, frame)) {
			int[] frames = FrameUtils.getFrameRange(index);
			int startFadeInAt = frames[0];
			int fade_frame = frame - startFadeInAt;
			// Fifteen for ordinary start frames.
			int steps = ((int) (startFadeInAt + 15f)) - startFadeInAt;

			applyFadeIn(canvas, bitmap, secondImageMatrix, fade_frame, steps);

			if (index != 0) {
				Bitmap outgoing = getBitmap(index);
				outgoing = buildMosaic(outgoing, fade_frame, steps);
				canvas.drawBitmap(outgoing, firstImageMatrix, paint);
			}

		} else {
			canvas.drawBitmap(bitmap, secondImageMatrix, paint);
		}
	}

	private Bitmap buildMosaic(Bitmap bitmap, int frame, int steps) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap mask = createBitmap(width, height);

		Canvas canvas = new Canvas(mask);
		float fade = 1f * frame / steps;
		// Offset of the copied bitmap inside the mask; zero keeps it aligned with the cells.
		int pads = 0;


		canvas.drawBitmap(bitmap, pads, pads, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// rows times columns (800 cells) are cleared on every call, reusing the cell Rect instead
		// of allocating one per cell.
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {

				int cellWidth = width / columns;
				int cellHeight = height / rows;

				// Each start is computed from its index rather than by adding cell sizes, so
				// rounding does not accumulate across the row.
				int left = j * width / columns;
				int top = i * height / rows;
				int right;
				int bottom;

				// Each cell randomly shrinks either horizontally or vertically
				if (random.nextBoolean()) {
					// The boolean is drawn afresh every frame, so a cell may switch direction
					// between frames. With fade 0.4 and a 50-pixel cell, the cleared strip ends 20
					// pixels from the cell's left edge; at fade 1 the whole cell is cleared.
					right = (int) (left + cellWidth * fade);
					bottom = top + cellHeight;
				} else {
					right = left + cellWidth;
					bottom = (int) (top + cellHeight * fade);
				}
				cell.set(left, top, right, bottom);
				canvas.drawRect(cell, paint);
			}
		}
		paint.setXfermode(null);
		return mask;
	}
}
