package androidx.appsupport.madnetwork.ads;

/**
 * Plain stand-in for the maker's unpublished ad library: the listener of its own network's
 * interstitial {@link a}.
 */
public interface b {
    /** Loaded. */
    void a();

    /** Opened. */
    void b();

    /** Not shown. */
    void a(String message);

    /** Clicked. */
    void c();

    /** Closed. */
    void d();

    /** Load failed. */
    void b(String message);
}
