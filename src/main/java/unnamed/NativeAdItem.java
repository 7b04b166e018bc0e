package unnamed;

import android.view.ViewGroup;

/**
 * A list row that holds a native ad instead of data; adapters give it its own view type and let
 * it fill the row's container.
 */
public interface NativeAdItem {
    void bindAdView(ViewGroup parentView, int position);
}
