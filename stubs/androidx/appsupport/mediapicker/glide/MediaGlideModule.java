package androidx.appsupport.mediapicker.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Stands in for the Glide hook of the maker's unpublished media-picker library. MyApplication hands
 * it the app's Glide module; as the one {@code @GlideModule} of the build (registered by Glide's
 * annotation processor), it passes Glide's applyOptions and registerComponents on to that module
 * when Glide first starts.
 */
@GlideModule
public class MediaGlideModule extends AppGlideModule {

    private static AppGlideModule config;

    public static void a(AppGlideModule config) {
        MediaGlideModule.config = config;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        if (config != null) {
            config.applyOptions(context, builder);
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        if (config != null) {
            config.registerComponents(context, glide, registry);
        }
    }
}
