package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The one renderer of the slideshow, shared by the preview, the editor and the export: the photos,
 * each led in by its transition, over the background, under the overlays and the decor layers.
 * Frames run at 15 a second (FrameUtils).
 */
public class BitmapSource {

    private static BitmapSource instance;

    private final ArrayList<String> photos = new ArrayList<>();
    /**
     * The photos fitted into imageWidth x imageHeight, loaded when first drawn.
     */
    private final HashMap<Integer, Bitmap> images = new HashMap<>();
    private final ArrayList<StickerLayer> decors = new ArrayList<>();
    /**
     * Drawn over the photos in key order; a list of several bitmaps plays one a frame.
     */
    private final TreeMap<Integer, ArrayList<Bitmap>> overlays = new TreeMap<>();
    private final EffectRegistry registry = new EffectRegistry();
    private final ArrayList<Transition> transitions = new ArrayList<>();
    private final AlphaFadeEffect textEffect = new AlphaFadeEffect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Class<? extends Transition> transitionClass;
    private int backgroundColor = Color.BLACK;
    private Bitmap backgroundImage;
    private int width, height, imageWidth, imageHeight;
    private boolean exporting, recycleEnabled;

    public static synchronized BitmapSource getInstance() {
        if (instance == null)
            instance = new BitmapSource();
        return instance;
    }

    /**
     * Starts a new slideshow of these photos: 3 seconds each, random transitions, black background,
     * no overlays and no decor layers.
     */
    public synchronized void reset(ArrayList<String> paths) {
        setDuration(3);
        setTransition(null);
        setBackground(Color.BLACK, null);
        overlays.clear();
        decors.clear();
        setPhotos(paths);
    }

    public synchronized void setPhotos(ArrayList<String> paths) {
        photos.clear();
        photos.addAll(paths);
        transitions.clear();
        release();
    }

    /**
     * A null class picks a random transition for every photo.
     */
    public synchronized void setTransition(Class<? extends Transition> type) {
        transitionClass = type;
        transitions.clear();
    }

    public void setDuration(int seconds) {
        FrameUtils.framesPerPhoto = seconds * FrameUtils.FPS;
    }

    public int getFrameCount() {
        return photos.size() * FrameUtils.framesPerPhoto;
    }

    public void setBackground(int color, Bitmap image) {
        backgroundColor = color;
        backgroundImage = image;
    }

    /**
     * An empty list removes the overlay of that key.
     */
    public synchronized void setOverlay(int key, ArrayList<Bitmap> frames) {
        if (frames.isEmpty())
            overlays.remove(key);
        else
            overlays.put(key, frames);
    }

    public ArrayList<StickerLayer> getDecors() {
        return decors;
    }

    /**
     * The size the preview draws at. While exporting, frames take the canvas size instead, and the
     * decor layers, placed on the preview, are scaled to it.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setExporting(boolean exporting) {
        this.exporting = exporting;
    }

    /**
     * While set, photos before the one drawn are recycled, keeping only the two a transition needs.
     */
    public void setRecycleEnabled(boolean recycleEnabled) {
        this.recycleEnabled = recycleEnabled;
    }

    /**
     * Picks one transition per photo, unless the photos already have theirs. Entry 0, for the first
     * photo, is the plain default.
     */
    public synchronized void prepare() {
        if (transitions.size() != photos.size() && !photos.isEmpty()) {
            registry.init(this);
            transitions.clear();
            transitions.addAll(transitionClass == null ? registry.pickRandom(photos.size() - 1)
                    : registry.findEffects(transitionClass, photos.size() - 1));
        }
    }

    /**
     * The photo that the transition into photo index leaves: the one before it.
     */
    public synchronized Bitmap getImage(int index) {
        return getPhoto(Math.max(index - 1, 0));
    }

    private Bitmap getPhoto(int index) {
        Bitmap image = images.get(index);
        if (image == null || image.isRecycled()) {
            image = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(photos.get(index), options);
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / imageWidth, options.outHeight / imageHeight));
            options.inJustDecodeBounds = false;
            Bitmap photo = decode(photos.get(index), options);
            if (photo != null) {
                new Canvas(image).drawBitmap(photo, fitMatrix(photo, imageWidth, imageHeight, false), paint);
                photo.recycle();
            }
            images.put(index, image);
        }
        return image;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Scales b to fit inside w x h, or to cover it when crop is set, centred.
     */
    private static Matrix fitMatrix(Bitmap b, int w, int h, boolean crop) {
        float sx = w / (float) b.getWidth(), sy = h / (float) b.getHeight();
        float scale = crop ? Math.max(sx, sy) : Math.min(sx, sy);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - b.getWidth() * scale) / 2f, (h - b.getHeight() * scale) / 2f);
        return matrix;
    }

    public synchronized void draw(Canvas canvas, int frame) {
        int w = exporting ? canvas.getWidth() : width;
        int h = exporting ? canvas.getHeight() : height;
        if (w <= 0 || h <= 0)
            return;
        canvas.save();
        canvas.clipRect(0, 0, w, h);
        canvas.drawColor(backgroundColor);
        if (backgroundImage != null)
            canvas.drawBitmap(backgroundImage, fitMatrix(backgroundImage, w, h, true), paint);
        if (!photos.isEmpty()) {
            prepare();
            if (w != imageWidth || h != imageHeight) {
                release();
                imageWidth = w;
                imageHeight = h;
            }
            int index = Math.max(0, Math.min(frame / FrameUtils.framesPerPhoto, photos.size() - 1));
            if (recycleEnabled) {
                Iterator<Map.Entry<Integer, Bitmap>> it = images.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, Bitmap> entry = it.next();
                    if (entry.getKey() < index - 1) {
                        entry.getValue().recycle();
                        it.remove();
                    }
                }
            }
            transitions.get(index).draw(canvas, new Matrix(), new Matrix(), getPhoto(index), new Paint(paint), index, frame, w, h);
        }
        for (ArrayList<Bitmap> frames : overlays.values()) {
            Bitmap overlay = frames.get(frame % frames.size());
            canvas.drawBitmap(overlay, fitMatrix(overlay, w, h, true), paint);
        }
        float ratio = width > 0 ? w / (float) width : 1;
        for (StickerLayer layer : decors) {
            if (layer.getBitmap() == null || frame < layer.getStartTime() * FrameUtils.FPS || frame > layer.getEndTime() * FrameUtils.FPS)
                continue;
            Matrix matrix = layer.createMatrix(ratio, ratio);
            if (layer instanceof TextLayer)
                textEffect.draw(canvas, matrix, paint, (TextLayer) layer, frame, ((TextLayer) layer).getAnimation());
            else
                canvas.drawBitmap(layer.getBitmap(), matrix, paint);
        }
        canvas.restore();
    }

    /**
     * Frees the fitted photos; they are loaded again when next drawn.
     */
    public synchronized void release() {
        for (Bitmap image : images.values())
            image.recycle();
        images.clear();
    }
}
