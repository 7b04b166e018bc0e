package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appsupport.madnetwork.widget.NativeAdView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * DFP and own-network ad cleanup. The template fills are one operation under seven names, one per
 * screen; no template ad is served, so they leave the template as it is.
 */
public class PublisherCleaner {

    public static void releaseNatives(ViewGroup container) {
        AdRequests.release(container, NativeAdView.class);
    }

    public static void releaseAll(ViewGroup container) {
        releaseNatives(container);
        AdRequests.release(container, PublisherAdView.class);
    }

    public static void populateHomeTemplate(Activity activity, View template, boolean show) {
    }

    public static void setupTemplateView(Activity activity, View template, boolean show) {
    }

    public static void loadSecondaryTemplateAd(Activity activity, View template, boolean show) {
    }

    public static void loadTemplateAd(Activity activity, View template, boolean show) {
    }

    public static void clean(Activity activity, View template, boolean show) {
    }

    public static void populateTemplate(Activity activity, View template, boolean show) {
    }

    public static void populateSecondaryTemplate(Activity activity, View template, boolean show) {
    }
}
