/*
 * Clears a copy of the outgoing image one random strip per frame, uncovering the incoming frame
 * given to applyFadeIn first. shuffledIndices holds the strip slots cleared so far and persists
 * between calls. drawBlinds resets the list when the image index changes or elapsed frames are
 * zero. Each renderBlinds call then adds one unused slot and clears every slot in the list.
 * Orientation 0 gives vertical strips across the width and 1 gives horizontal strips down the
 * height.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;

public class RandomBlindsTransition extends BaseTransition {
	private int orientation;
	/**
	 * Image index the strip list belongs to. It starts at 0 and is compared only for nonzero
	 * indices, so the first transition always resets the list.
	 */
	private int lastImageIndex;
	private ArrayList<Integer> shuffledIndices;
	public RandomBlindsTransition(BitmapSource bitmapSource) {
		super(bitmapSource);
		orientation = 0;
		shuffledIndices = new ArrayList<Integer>();
		randomize();
	}

	@Override
	public void setMode(int mode) {
		if (mode > -1 && mode < 2) {
			orientation = mode;
		}
	}

	@Override
	public void randomize() {
		setMode(random.nextInt(2));
	}

	@Override
	void drawFrame(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Bitmap secondFrameBitmap,
			Paint paint, int firstImageIndex, int progress, int w, int h) {
		drawBlinds(canvas, firstImageMatrix, secondImageMatrix, paint, secondFrameBitmap, firstImageIndex, progress, w, h);
	}

	private void drawBlinds(Canvas canvas, Matrix firstImageMatrix, Matrix secondImageMatrix, Paint paint,
			Bitmap secondFrameBitmap, int firstImageIndex, int progress, int w, int h) {
		if (FrameUtils.isTransitionFrame(firstImageIndex, progress)) {
			int range = FrameUtils.getFrameRange(firstImageIndex)[0];
			progress = progress - range;

			// For ordinary start frames this works out to 15 frames, which is also the strip
			// count.
			int duration = (int) (range + 15.0F) - range;

			applyFadeIn(canvas, secondFrameBitmap, secondImageMatrix, progress, duration);

			if (firstImageIndex != 0) {
				// A new transition, or the same one played again from its first frame, has to
				// start with no strips cleared, or strips from the previous run would already be
				// open.
				if(lastImageIndex != firstImageIndex || progress == 0){
					lastImageIndex = firstImageIndex;
					shuffledIndices.clear();
				}
				Bitmap blinds = renderBlinds(getBitmap(firstImageIndex), progress, duration, w,
						h);
				canvas.drawBitmap(blinds, firstImageMatrix, paint);
			}
		} else {
			canvas.drawBitmap(secondFrameBitmap, secondImageMatrix, paint);
		}
	}

	private Bitmap renderBlinds(Bitmap bitmap, int progress, int duration,
			int w, int h) {
		// One slot per frame, so with duration 15 every slot is cleared 15 calls after a reset.
		// The number of cleared strips follows the number of calls, not the progress value, so
		// frames must be rendered once each and in order for the two to match.
		int blindCount = duration;
		Bitmap output = createBitmap(bitmap.getWidth(), bitmap.getHeight());
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		float blindWidth = w / ((float) blindCount);
		float blindHeight = h / ((float) blindCount);
		// pick one not yet used index at random per frame
		if(shuffledIndices.size() < blindCount) {
			// The size check above guarantees a free slot, so the retry loop ends, though it
			// retries more often as the list fills.
			int index = random.nextInt(blindCount);
			while(shuffledIndices.contains(index)){
				// if the index is already chosen, choose another one
				index =random.nextInt(blindCount);
			}
			shuffledIndices.add(index);
		}
		// draw the blinds
		if (orientation != 1) {
			// vertical blinds
			for (int i = 0; i < shuffledIndices.size(); i++) {
				// With w 900 and 15 slots each strip is 60 wide. Slot 4 clears 240 to 306,
				// overlapping the next slot by a tenth of a strip.
				float left = (float) shuffledIndices.get(i) * blindWidth;
				canvas.drawRect(left, 0, left + blindWidth
						* 1.1f, h, paint);
			}

		} else {
			// horizontal blinds
			for (int i = 0; i < shuffledIndices.size(); i++) {
				float top = (float) shuffledIndices.get(i) * blindHeight;
				canvas.drawRect(0, top, w, top + blindHeight
						* 1.1f, paint);
			}

		}
		// The paint is shared, so the transfer mode is reset for later draws.
		paint.setXfermode(null);
		return output;
	}

	@Override
	public int getModeCount() {
		return 2;
	}
}
