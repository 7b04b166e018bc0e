package androidx.appsupport.mediapicker.glide;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Stands in for the Glide hook of the maker's unpublished media-picker library, which hands the
 * app's Glide configuration to the library's own Glide module. This stand-in installs nothing:
 * Glide runs with its defaults.
 */
public class MediaGlideModule {

    public static void a(AppGlideModule config) {
    }
}
