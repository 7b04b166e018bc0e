package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appsupport.madnetwork.widget.NativeAdView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * DFP and own-network ad cleanup, and the fill of a screen's ad template. No template ad is
 * served, so the fill leaves the template as it is.
 */
public class PublisherCleaner {

    public static void releaseNatives(ViewGroup container) {
        AdRequests.release(container, NativeAdView.class);
    }

    public static void releaseAll(ViewGroup container) {
        releaseNatives(container);
        AdRequests.release(container, PublisherAdView.class);
    }

    public static void populateTemplate(Activity activity, View template, boolean show) {
    }
}
