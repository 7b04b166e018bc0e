package androidx.appsupport.internal.ads.app;

import android.app.Application;

/**
 * Plain stand-in for the maker's unpublished ad library: the application base. The ads need no
 * set-up at start, since no ad network is configured.
 */
public class AdApplication extends Application {
}
