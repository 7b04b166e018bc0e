/*
 * Static null-tolerant helpers: isEmpty treats null as empty, and checkNotNull throws with the
 * given message or returns the value for inline use.
 */
package unnamed;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
