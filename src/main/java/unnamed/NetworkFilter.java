/*
 * Checks list membership and treats a null list as containing nothing.
 */
package unnamed;

import java.util.List;

public class NetworkFilter {

    public static boolean contains(List<AdEventType> networks, AdEventType type) {
        return networks != null && networks.contains(type);
    }
}
