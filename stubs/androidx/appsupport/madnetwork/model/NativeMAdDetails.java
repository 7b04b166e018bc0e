package androidx.appsupport.madnetwork.model;

/**
 * Plain stand-in for the maker's unpublished ad library: one native ad of its own network. No
 * such ad is shown here, so nothing reads its details.
 */
public class NativeMAdDetails {

    public NativeMAdDetails(String title, String icon, String sponsored, String body, String cover,
                            String extra, String video, String url, String pkg, String smallCover,
                            boolean adaptive) {
    }
}
