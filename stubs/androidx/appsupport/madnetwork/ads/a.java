package androidx.appsupport.madnetwork.ads;

import android.content.Context;

/**
 * Plain stand-in for the maker's unpublished ad library: the interstitial of its own ad network.
 * That network is not reachable, so a load never fills and reports "no fill" to the listener.
 */
public class a {
    private b listener;

    public a(Context context) {
    }

    public void a(b listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return false;
    }

    /** Whether a load is running. */
    public boolean b() {
        return false;
    }

    /** Loads an ad. */
    public void c() {
        if (listener != null) {
            listener.b("no fill");
        }
    }

    /** Shows the loaded ad: never called, since nothing loads. */
    public void d() {
    }
}
