package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Load throttling per network: after a failure the next load waits 5 s, after more failures 30 s.
 */
public class AttemptTracker {
    private final Map<String, long[]> failures = new HashMap<>();

    public synchronized boolean canLoad(String network) {
        final long[] entry = failures.get(network);
        if (entry == null) {
            return true;
        }
        final long wait = entry[0] > 1 ? 30000L : 5000L;
        return System.currentTimeMillis() - entry[1] >= wait;
    }

    public synchronized void recordFailure(String network) {
        final long[] entry = failures.get(network);
        failures.put(network, new long[]{entry == null ? 1 : entry[0] + 1, System.currentTimeMillis()});
    }

    public synchronized void reset(String network) {
        failures.remove(network);
    }

    public synchronized void clear() {
        failures.clear();
    }
}
