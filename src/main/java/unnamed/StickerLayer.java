/*
 * Draws a bitmap on a canvas as a box that can be moved, rotated and resized. width and height
 * give the drawn size, centerX and centerY give its center, and rotation gives its angle in whole
 * degrees. createMatrix maps the bitmap into that box, while transformTo and scaleBy update the
 * box from touch positions. startTime, endTime and visibility are stored for callers and are not
 * used in drawing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class StickerLayer {

    private Bitmap bitmap;

    private Paint paint;

    private float startTime;

    private float endTime;

    private float centerX;

    private float centerY;

    private float width;

    private float height;

    private int rotation = 0;

    /**
     * Starts at 1 and is multiplied by every resize from transformTo and scaleBy, so it tracks the
     * total growth.
     */
    private float scale = 1;

    private int visibility;

    public StickerLayer() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
    }

    public StickerLayer(Bitmap bitmap, float centerX, float centerY, float width, float height, float scale) {
        this.bitmap = bitmap;
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.scale = scale;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // A zero dimension falls back to half the bitmap size, so a 400 by 300 bitmap draws as 200
        // by 150.
        if (width == 0 || height == 0) {
            width = bitmap.getWidth() / 2f;
            height = bitmap.getHeight() / 2f;
        }

        canvas.drawBitmap(bitmap, createMatrix(1, 1), paint);
    }

    /**
     * Scales the bitmap to width by height, rotates it about the box center, then moves it so the
     * center lands on (centerX, centerY). ratioX and ratioY rescale everything for a canvas of
     * another size. Example with both ratios 1: a 400 by 300 bitmap, a 200 by 150 box and center
     * (500, 400) give scale 0.5, pivot (100, 75) and translation (400, 325). Needs a non-null
     * bitmap.
     */
    public Matrix createMatrix(float ratioX, float ratioY) {
        Matrix matrix = new Matrix();

        matrix.setScale(width / bitmap.getWidth() * ratioX, height / bitmap.getHeight() * ratioY);
        matrix.postRotate(rotation, width / 2 * ratioX, height / 2 * ratioY);
        matrix.postTranslate((centerX - width / 2) * ratioX, (centerY - height / 2) * ratioY);

        return matrix;
    }

    public void transformTo(Point[] bitmapPoints, Point locatePoint) {
        // Angles are atan2(dx, dy) measured from the center, converted to degrees. The rotation
        // changes by the angle between bitmapPoints[2] and locatePoint, so the array needs at
        // least three entries.
        double bitmapDegM = angleBetween(centerX, centerY, bitmapPoints[2].x, bitmapPoints[2].y) * 180 / Math.PI;
        double localDegM = angleBetween(centerX, centerY, locatePoint.x, locatePoint.y) * 180 / Math.PI;

        // The difference is cast to int, so any fraction of a degree is dropped on each call.
        rotation -= (int) (localDegM - bitmapDegM);

        double length = Math.sqrt((locatePoint.x - centerX) * (locatePoint.x - centerX) + (locatePoint.y - centerY) * (locatePoint.y - centerY));
        // Half the box diagonal. For a 300 by 400 box it is 250, so a locatePoint 500 away doubles
        // the box to 600 by 800 and doubles scale.
        double size = Math.sqrt(width * width + height * height) / 2;

        float scale = (float) (length / size);
        width = width * scale;
        height = height * scale;
        this.scale *= scale;
    }

    public void scaleBy(float oldDist, float newDist) {
        // Ratio of the new pinch distance to the old one, so going from 100 to 150 grows the box
        // by 1.5.
        float scale = newDist / oldDist;
        width *= scale;
        height *= scale;
        this.scale *= scale;
    }

    private double angleBetween(double centerX, double centerY, double targetX, double targetY) {
        return (Math.atan2(targetX - centerX, targetY - centerY));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        // Resets the box to the bitmap's full size, overwriting any earlier resize of width and
        // height, while scale is left as it is.
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public int getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getVisibility() {
        return visibility;
    }
}
