/*
 * Lazily builds and caches shared Glide RequestOptions in static fields: full-quality uncached
 * bitmaps, ARGB decoding, 200-pixel thumbnails, placeholder sets and crop transforms. Each getter
 * builds its instance on the first call and returns the same one after that. reset() nulls every
 * field so the next calls build fresh instances.
 */
package unnamed;

import com.talnodex.photowithmusic.R;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageOptions {

    private static RequestOptions bitmapOptions;
    private static RequestOptions placeholderOptions;
    private static RequestOptions argbOptions;
    private static RequestOptions thumbnailOptions;
    private static RequestOptions transitionOptions;
    private static RequestOptions centerCropTransform;
    private static RequestOptions circleCropTransform;

    /**
     * Only the cached references are dropped. Instances already handed out stay usable, and the
     * next getter call builds a new one.
     */
    public static void reset() {
        argbOptions = null;
        bitmapOptions = null;
        thumbnailOptions = null;
        placeholderOptions = null;
        transitionOptions = null;
        centerCropTransform = null;
        circleCropTransform = null;
    }

    public static RequestOptions getBitmapOptions() {
        if (bitmapOptions == null) {
            // ARGB_8888 decode at quality 100 that skips both the disk and memory caches, so each
            // load decodes again from the source, center-cropped. autoClone keeps this shared
            // instance unchanged when a caller chains more options onto it.
            bitmapOptions = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .encodeQuality(100)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .autoClone();
        }

        return bitmapOptions;
    }

    public static RequestOptions getArgbOptions() {
        if (argbOptions == null) {
            // Same format and quality as the bitmap options, but with no center crop and with
            // Glide's default disk cache strategy.
            argbOptions = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .dontAnimate()
                    .encodeQuality(100)
                    .skipMemoryCache(true)
                    .autoClone();
        }

        return argbOptions;
    }

    /**
     * The same default_image_rectangle resource is passed to placeholder, error and fallback.
     */
    public static RequestOptions getThumbnailOptions() {
        if (thumbnailOptions == null) {
            // Decodes at 200 by 200 pixels and center-crops.
            thumbnailOptions = new RequestOptions()
                    .override(200, 200)
                    .dontAnimate()
                    .placeholder(R.drawable.default_image_rectangle)
                    .error(R.drawable.default_image_rectangle)
                    .fallback(R.drawable.default_image_rectangle)
                    .centerCrop()
                    .autoClone();
        }

        return thumbnailOptions;
    }

    public static RequestOptions getPlaceholderOptions() {
        if (placeholderOptions == null) {
            // Same placeholder drawable as the thumbnails, but with no size override and no crop.
            placeholderOptions = new RequestOptions()
                    .dontAnimate()
                    .placeholder(R.drawable.default_image_rectangle)
                    .error(R.drawable.default_image_rectangle)
                    .fallback(R.drawable.default_image_rectangle)
                    .autoClone();
        }

        return placeholderOptions;
    }

    public static RequestOptions getTransitionOptions() {
        if (transitionOptions == null) {
            // Uses ic_transition_default for the placeholder, error and fallback images.
            transitionOptions = new RequestOptions()
                    .dontAnimate()
                    .placeholder(R.drawable.ic_transition_default)
                    .error(R.drawable.ic_transition_default)
                    .fallback(R.drawable.ic_transition_default)
                    .autoClone();
        }

        return transitionOptions;
    }

    /**
     * Built once through centerCropTransform() and returned on every call until reset().
     */
    public static RequestOptions getCenterCropTransform() {
        if (centerCropTransform == null) {
            centerCropTransform = RequestOptions.centerCropTransform();
        }

        return centerCropTransform;
    }

    public static RequestOptions getCircleCropTransform() {
        if (circleCropTransform == null) {
            // Built lazily and kept until reset(), like the center crop transform.
            circleCropTransform = RequestOptions.circleCropTransform();
        }

        return circleCropTransform;
    }

}
