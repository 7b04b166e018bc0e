/*
 * Returns a new Publisher ad request on each call, built with no targeting or extras set.
 */
package unnamed;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * DFP 请求
 */
public class DfpAdRequests {

    public static PublisherAdRequest build() {
        return new PublisherAdRequest.Builder().build();
    }
}
