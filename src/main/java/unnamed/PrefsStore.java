package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;

public class PrefsStore {

    public static boolean flag;

    private static final String primaryKey;
    private static final String secondaryKey;
    private static final String tertiaryKey;
    private static final String quaternaryKey;

    private static final String[] keys;

    static {
        String encoded = "";

        String[] decoded = new String[8];
        Arrays.fill(decoded, "");
        int index = 0;
        int offset = -1, lastIndex = "".length();
        char firstChar = '\u0013';
        boolean firstPart = true;

        // 每段以长度字符开头, 逐段异或解码
        while (true) {
            int start = offset + 1;
            // Stops where the source ends: the strings it could not read stay empty.
            if (start + firstChar > encoded.length()) {
                break;
            }
            char[] aChar = encoded.substring(start, start + firstChar).toCharArray();

            int sub = 0;
            do {
                aChar[sub] = (char) (aChar[sub] ^ (sub % 7 != 0 ? sub % 7 != 1 ? sub % 7 != 2 && sub % 7 != 3 ? sub % 7 != 4 ? sub % 7 != 5 ? 127 : 50 : 2 : 103 : 121 : 70));
            } while (++sub < aChar.length);
            decoded[index++] = new String(aChar).intern();

            // Move to next segment
            offset = start + firstChar;
            if (offset < lastIndex) {
                firstChar = encoded.charAt(offset);
                continue;
            }
            if (!firstPart) {
                break;
            }

            // Next part
            lastIndex = "".length();
            encoded = "";
            offset = -1;
            firstChar = '\u0007';
            firstPart = false;
        }

        keys = decoded;
        primaryKey = keys[0];
        secondaryKey = keys[3];
        tertiaryKey = keys[7];
        quaternaryKey = keys[1];
    }

    /**
     * 获取保存的长整型值.
     */
    public static long getLong(Context context) {
        try {
            SharedPreferences sp = getPrefs(context);
            return sp != null ? sp.getLong(keys[2], 0) : 0;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return 0;
    }

    public static String getString(Context ctx, String key, String defValue) {
        boolean previousFlag = flag;
        String value = null;
        if (ctx != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences sp = getPrefs(ctx);
                value = sp != null ? sp.getString(key, defValue) : defValue;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(value)) {
            value = defValue;
        }
        if (DebugFlags.enabled) {
            PrefsStore.flag = !previousFlag;
        }
        return value;
    }

    /**
     * 保存时间戳
     */
    public static void saveTimestamp(Context context) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            if (editor != null) {
                editor.putLong(keys[0], System.currentTimeMillis()).apply();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void putString(Context ctx, String key, String value) {
        String stored;
        do {
            if (ctx == null || TextUtils.isEmpty(key)) {
                break;
            }
            try {
                stored = getString(ctx, key, null);
                if (stored != null) {
                    if (TextUtils.isEmpty(value) || value.equalsIgnoreCase(stored)) {
                        break;
                    }
                }
                SharedPreferences.Editor editor = getEditor(ctx);
                if (editor != null) {
                    editor.putString(key, value).apply();
                }
                break;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } while (false);
    }

    /**
     * 获取保存的字符串值
     */
    public static String getSavedValue(Context context) {
        try {
            SharedPreferences sp = getPrefs(context);
            return sp != null ? sp.getString(keys[6], "") : "";
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return "";
    }

    private static SharedPreferences getPrefs(Context context) {
        try {
            return context != null ? context.getSharedPreferences(keys[4],
                    Context.MODE_PRIVATE) : null;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp != null ? sp.edit() : null;
    }
}
