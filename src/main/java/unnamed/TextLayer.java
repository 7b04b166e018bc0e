/*
 * Extends StickerLayer with text styling and renders the text into the bitmap that becomes the
 * layer's image. updateBitmap builds that bitmap from the current text, color, shadow, size,
 * scale, style flags, typeface and gravity. It hands the result to setBitmap, which also resets
 * the box to the bitmap's size. Style setters do not redraw, so updateBitmap has to run after
 * them. animation is stored for callers and is not used in rendering.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;

public class TextLayer extends StickerLayer {

    private String text;

    private int textColor = Color.DKGRAY;

    /**
     * Transparent by default, so the shadow layer set in createTextBitmap is invisible until a
     * color is given.
     */
    private int shadowColor = Color.TRANSPARENT;

    private float textSize = 25;

    private boolean bold;

    private boolean underline;

    private boolean strikeThrough;

    private float skewX;

    private Typeface typeface;

    private int gravity;

    private TransitionType animation = TransitionType.FADE;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    public float getSkewX() {
        return skewX;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public TransitionType getAnimation() {
        return animation;
    }

    public void setAnimation(TransitionType animation) {
        this.animation = animation;
    }

    public void updateBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = createTextBitmap();
        } catch (Throwable e) {
            // Retry once after freeing memory
            try {
                System.gc();
                bitmap = createTextBitmap();
            } catch (Throwable e2) {
            }
        }

        // If the text is empty or both attempts fail, bitmap stays null, and the previous image
        // and box size are kept.
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        }
    }

    private Bitmap createTextBitmap() {
        String text = getText();
        // Null or empty text returns null instead of building a bitmap.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Scale is baked into the pixels: textSize 25 with scale 2 draws at 50.
        paint.setTextSize(getTextSize() * getScale());
        paint.setColor(getTextColor());
        paint.setShadowLayer(2, 2, 2, getShadowColor());
        paint.setFakeBoldText(isBold());
        paint.setStrikeThruText(isStrikeThrough());
        paint.setTextSkewX(getSkewX());
        paint.setUnderlineText(isUnderline());
        paint.setTypeface(getTypeface());

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Pads the text bounds by 80×scale horizontally and 40×scale vertically. For example,
        // scale 1 and bounds of 200 by 30 give a 280 by 70 bitmap.
        Bitmap textBitmap = Bitmap.createBitmap(
                bounds.width() + (int) (80 * getScale()),
                bounds.height() + (int) (40 * getScale()),
                Bitmap.Config.ARGB_8888
        );

        Canvas tempCanvas = new Canvas(textBitmap);

        float left;
        // Gravity is compared by equality, so START or END combined with another flag falls to the
        // default case. START draws at the left edge, END at 80×scale, and anything else at
        // 40×scale, which splits the padding evenly.
        if (getGravity() == Gravity.START) {
            left = 0;
        } else if (getGravity() == Gravity.END) {
            left = (int) (80 * getScale());
        } else {
            left = (int) (40 * getScale());
        }

        // The baseline sits 20×scale above the bottom, so it is at 50 in a 70-pixel-high bitmap at
        // scale 1.
        tempCanvas.drawText(text, left, tempCanvas.getHeight() - (int) (20 * getScale()), paint);

        return textBitmap;
    }
}
