package androidx.appsupport.madnetwork.model;

/**
 * Plain stand-in for the maker's unpublished ad library: one native ad of its own network.
 */
public class NativeMAdDetails {
    public final String title, icon, sponsored, body, cover, extra, video, url, pkg, smallCover;
    public final boolean adaptive;

    public NativeMAdDetails(String title, String icon, String sponsored, String body, String cover,
                            String extra, String video, String url, String pkg, String smallCover,
                            boolean adaptive) {
        this.title = title;
        this.icon = icon;
        this.sponsored = sponsored;
        this.body = body;
        this.cover = cover;
        this.extra = extra;
        this.video = video;
        this.url = url;
        this.pkg = pkg;
        this.smallCover = smallCover;
        this.adaptive = adaptive;
    }
}
