package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the maker's unpublished ad library: the view of a native ad of its own network.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
