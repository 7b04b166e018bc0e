/*
 * Typed access to string configuration held in PrefsStore. The getters read the raw string and
 * parse it with ValueParser against a default, and putAll writes a map of raw entries.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 配置辅助类
 */
public class ConfigHelper {

    public static int getInt(Context ctx, String key, int defValue) {
        // Reads with an empty default, so a missing key reaches ValueParser as an empty string,
        // together with defValue.
        return ValueParser.parseInt(getRaw(ctx, key, ""), defValue);
    }

    public static long getLong(Context ctx, String key, long defValue) {
        return ValueParser.parseLong(getRaw(ctx, key, ""), defValue);
    }

    public static String getString(Context ctx, String key, String defValue) {
        boolean loopConfig = PrefsStore.flag;
        String result = defValue;
        String raw = getRaw(ctx, key, defValue);
        if (raw != null) {
            // The stored value is trimmed; a null raw value keeps defValue.
            result = raw.trim();
        }
        if (loopConfig) {
            DebugFlags.enabled = !DebugFlags.enabled;
        }
        return result;
    }

    public static void putAll(Context ctx, Map<String, String> rawMap, List<String> filterList) {
        boolean loopConfig = PrefsStore.flag;
        // A null or empty map writes nothing.
        if (rawMap != null && !rawMap.isEmpty()) {
            try {
                Iterator<String> iterator = rawMap.keySet().iterator();
                if (iterator == null || !loopConfig && !iterator.hasNext()) {
                    return;
                }
                do {
                    String key = iterator.next();
                    String value = rawMap.get(key);
                    // Entries with an empty key or value are skipped. Keys in filterList are
                    // skipped too, unless PrefsStore.flag was set when the call began.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        boolean isListed = isListed(filterList, key);
                        if (!isListed || loopConfig) {
                            putRaw(ctx, key, value);
                        }
                    }
                } while (iterator.hasNext());
            } catch (Throwable th) {
                // Any failure ends the loop, and entries already written stay stored.
                th.printStackTrace();
            }
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return ValueParser.parseBoolean(getRaw(context, key, ""), defValue);
    }

    public static boolean isListed(List<String> list, String key) {
        // A null or empty list means no key is listed.
        return list != null && !list.isEmpty() && list.contains(key);
    }

    public static String getRaw(Context ctx, String key, String defValue) {
        return PrefsStore.getString(ctx, key, defValue);
    }

    public static void putRaw(Context ctx, String key, String value) {
        PrefsStore.putString(ctx, key, value);
    }
}
