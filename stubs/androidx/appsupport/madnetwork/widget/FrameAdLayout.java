package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the maker's unpublished ad library: the frame a screen's ad goes into. It is
 * its own template and ad container; no ad is served into it, so it stays empty.
 */
public class FrameAdLayout extends FrameLayout {

    public FrameAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ads are off: the frame is hidden. */
    public void a() {
        setVisibility(GONE);
    }

    public void startShimmer() {
        a();
    }

    public void disableShimmer() {
        a();
    }

    /** Ads are on: the frame stays in place for the ad. */
    public void setDefaultShimmerTimeout() {
        setVisibility(VISIBLE);
    }

    public View getTemplateView() {
        return this;
    }

    public ViewGroup getMonetizeView() {
        return this;
    }
}
