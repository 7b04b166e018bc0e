package unnamed;

import com.talnodex.photowithmusic.R;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Option sets and transforms are built on first request and then shared. reset() drops them so the
 * next getter builds fresh ones.
 */
public class ImageOptions {

    private static ImageRequestOptions bitmapOptions;
    private static ImageRequestOptions placeholderOptions;
    private static ImageRequestOptions argbOptions;
    private static ImageRequestOptions thumbnailOptions;
    private static ImageRequestOptions transitionOptions;
    private static com.bumptech.glide.load.resource.bitmap.g centerCropTransform;
    private static pl circleCropTransform;

    /**
     * References already handed out are not changed; only later getter calls see new instances.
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

    public static ImageRequestOptions getBitmapOptions() {
        if (bitmapOptions == null) {
            // Each nested cast brings the chained result back to ImageRequestOptions before the
            // next call.
            bitmapOptions = (ImageRequestOptions) ((ImageRequestOptions) ((ImageRequestOptions) new ImageRequestOptions()
                    .b(DecodeFormat.PREFER_ARGB_8888)
                    .b(com.bumptech.glide.load.engine.j.b)
                    .q()
                    .f(100)
                    .c(true))
                    .o())
                    .j();
        }

        return bitmapOptions;
    }

    public static ImageRequestOptions getArgbOptions() {
        if (argbOptions == null) {
            argbOptions = (ImageRequestOptions) new ImageRequestOptions()
                    .b(DecodeFormat.PREFER_ARGB_8888)
                    .q()
                    .f(100)
                    .c(true)
                    .j();
        }

        return argbOptions;
    }

    /**
     * The same default_image_rectangle resource is passed to j, h and i.
     */
    public static ImageRequestOptions getThumbnailOptions() {
        if (thumbnailOptions == null) {
            thumbnailOptions = (ImageRequestOptions) ((ImageRequestOptions) ((ImageRequestOptions) new ImageRequestOptions()
                    .b(200, 200)
                    .q()
                    .j(R.drawable.default_image_rectangle)
                    .h(R.drawable.default_image_rectangle)
                    .i(R.drawable.default_image_rectangle))
                    .o())
                    .j();
        }

        return thumbnailOptions;
    }

    public static ImageRequestOptions getPlaceholderOptions() {
        if (placeholderOptions == null) {
            placeholderOptions = (ImageRequestOptions) new ImageRequestOptions()
                    .q()
                    .j(R.drawable.default_image_rectangle)
                    .h(R.drawable.default_image_rectangle)
                    .i(R.drawable.default_image_rectangle)
                    .j();
        }

        return placeholderOptions;
    }

    /**
     * The same as the placeholder options, but ic_transition_default is passed to all three calls.
     */
    public static ImageRequestOptions getTransitionOptions() {
        if (transitionOptions == null) {
            transitionOptions = (ImageRequestOptions) new ImageRequestOptions()
                    .q()
                    .j(R.drawable.ic_transition_default)
                    .h(R.drawable.ic_transition_default)
                    .i(R.drawable.ic_transition_default)
                    .j();
        }

        return transitionOptions;
    }

    /**
     * Built once through g.c() and returned on every call until reset().
     */
    public static com.bumptech.glide.load.resource.bitmap.g getCenterCropTransform() {
        if (centerCropTransform == null) {
            centerCropTransform = com.bumptech.glide.load.resource.bitmap.g.c();
        }

        return centerCropTransform;
    }

    public static pl getCircleCropTransform() {
        if (circleCropTransform == null) {
            circleCropTransform = pl.c();
        }

        return circleCropTransform;
    }

}
