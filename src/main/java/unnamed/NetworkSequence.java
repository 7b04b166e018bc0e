/*
 * Holds a process-wide order of AdEventTypes behind an eagerly created singleton. setOrder copies
 * the given list, or falls back to the default on null or empty. It stores the result in a
 * volatile field, so readers on other threads see the swap. Each read builds a fresh filtered
 * list, and count and get call getList again, so they see whichever order is current at that
 * moment.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order in which the interstitial networks are tried. Without an order set, ADM, FAN, DFP, MAD.
 */
public class NetworkSequence {
    private static final List<AdEventType> DEFAULT_ORDER = Arrays.asList(AdEventType.ADM,
            AdEventType.FAN, AdEventType.DFP, AdEventType.MAD);
    private static final NetworkSequence instance = new NetworkSequence();

    private volatile List<AdEventType> order = DEFAULT_ORDER;

    public static NetworkSequence getInstance() {
        return instance;
    }

    public void setOrder(Context context, List<AdEventType> order) {
        // Copying means later changes to the caller's list cannot alter the stored order.
        this.order = order == null || order.isEmpty() ? DEFAULT_ORDER : new ArrayList<>(order);
    }

    /**
     * With validOnly, null and NONE entries are left out.
     */
    public List<AdEventType> getList(boolean validOnly) {
        final List<AdEventType> list = new ArrayList<>();
        for (AdEventType type : order) {
            if (!validOnly || AdEventType.isValid(type)) {
                list.add(type);
            }
        }
        return list;
    }

    public int count(boolean validOnly) {
        return getList(validOnly).size();
    }

    public AdEventType get(int index, boolean validOnly) {
        final List<AdEventType> list = getList(validOnly);
        // An out-of-range index gives null. For example, with order ADM, NONE, FAN and validOnly
        // true, index 1 is FAN and index 2 is null.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
