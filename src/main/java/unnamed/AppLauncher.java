package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Helper for launching other applications and opening external content.
 *
 */
public class AppLauncher {

    private static final String[] strings;

    static {
        String[] decoded = new String[19];
        Arrays.fill(decoded, "");
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0016';
        int index = 0;
        int position = -1;
        // Stops where the source ends: the strings it could not read stay empty.
        if (chunkLength > dataLength)
            strings = decoded;
        else outer: while (true) {
            int start = position + 1;
            String chunk = data.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int offset;
                int decoding;
                if (charCount <= 1) {
                    offset = 0;
                    decoding = 1;
                } else {
                    offset = 0;
                    decoding = 0;
                }
                while (true) {
                    if (decoding != 0) {
                        int next = offset;
                        while (true) {
                            char ch = chars[offset];
                            int key;
                            switch (next % 7) {
                                case 0:
                                    key = 72;
                                    break;
                                case 1:
                                    key = 34;
                                    break;
                                case 2:
                                    key = 21;
                                    break;
                                case 3:
                                    key = 47;
                                    break;
                                case 4:
                                    key = 59;
                                    break;
                                case 5:
                                    key = 32;
                                    break;
                                default:
                                    key = 45;
                                    break;
                            }
                            chars[offset] = (char) (ch ^ key);
                            next++;
                            if (charCount != 0) {
                                break;
                            }
                            offset = charCount;
                        }
                        offset = next;
                        decoding = 0;
                        continue;
                    }
                    if (charCount <= offset) {
                        String value = new String(chars).intern();
                        int nextPosition;
                        if (pass != 0) {
                            int nextIndex = index + 1;
                            decoded[index] = value;
                            position = start + chunkLength;
                            if (position < dataLength) {
                                chunkLength = data.charAt(position);
                                index = nextIndex;
                                continue outer;
                            }
                            dataLength = ""
                                    .length();
                            data = "";
                            index = nextIndex;
                            nextPosition = -1;
                            chunkLength = '\u0013';
                        } else {
                            int nextIndex = index + 1;
                            decoded[index] = value;
                            nextPosition = start + chunkLength;
                            if (nextPosition >= dataLength) {
                                strings = decoded;
                                break outer;
                            }
                            chunkLength = data.charAt(nextPosition);
                            index = nextIndex;
                        }
                        start = nextPosition + 1;
                        chunk = data.substring(start, start + chunkLength);
                        pass = 0;
                        break;
                    }
                    decoding = 1;
                }
            }
        }
    }

    /**
     * Returns {@code android:versionCode} of the current app, or {@code fallback} if
     * it couldn't be retrieved.
     */
    public static int getVersionCode(Context context, int fallback) {
        return getVersionCode(context, context.getPackageName(), fallback);
    }

    /**
     * Returns {@code android:versionCode} of an app with the given package name.
     * In case of failure, returns {@code fallback}.
     */
    public static int getVersionCode(Context context, String packageName, int fallback) {
        int res = fallback;
        PackageManager pm = null;
        PackageInfo pi = null;
        try {
            pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            if (pi != null) res = pi.versionCode;
        } catch (Throwable t) {
            throw t;
        }
        return res;
    }

    /**
     * Builds the alternate URI for the given {@code id}.
     */
    public static String buildAlternateUri(String id) {
        return strings[5] + id;
    }

    /**
     * Sets the {@link Intent} class name depending on which of two packages is installed;
     * if neither is, the first resolved activity is used instead.
     */
    public static void resolveComponent(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(strings[17], PackageManager.GET_ACTIVITIES);
            intent.setClassName(strings[16], strings[18]);
        } catch (Throwable t) {
            try {
                PackageManager pm = context.getPackageManager();
                pm.getPackageInfo(strings[9], PackageManager.GET_ACTIVITIES);
                intent.setClassName(strings[12], strings[7]);
                intent.putExtra(strings[15], strings[12]);
            } catch (Throwable t1) {
                setFirstResolvedComponent(context, intent);
            }
        }
    }

    /**
     * Opens the primary URI for the given {@code id}; falls back to the alternate URI
     * if that fails.
     */
    public static void openPage(Context context, String id) {
        try {
            Intent intent = new Intent(strings[14], Uri.parse(buildPrimaryUri(id)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            openUrl(context, buildAlternateUri(id));
        }
    }

    /**
     * Builds the primary URI for the given {@code id}.
     */
    public static String buildPrimaryUri(String id) {
        return strings[2] + id;
    }

    /**
     * Sets the component of {@code intent} to the first activity matching the query intent.
     */
    public static void setFirstResolvedComponent(Context context, Intent intent) {
        try {
            Intent search = new Intent(strings[11]);
            search.addCategory(strings[13]);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> infos = pm.queryIntentActivities(search, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos == null || infos.isEmpty()) return;
            for (ResolveInfo info : infos) {
                if (info != null) {
                    intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Attempts to open the specified URL using an activity that can handle it.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(strings[14], Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            openUrlWithComponent(context, url);
        }
    }

    /**
     * Opens {@code baseUrl} with the first prefix put before it.  If that fails,
     * the second prefix is used instead.
     */
    public static void openUrlWithPrefix(Context context, String baseUrl) {
        try {
            Intent intent = new Intent(strings[14], Uri.parse(strings[0] + baseUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            try {
                Intent intent = new Intent(strings[14], Uri.parse(strings[3] + baseUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (Throwable t1) {
                t1.printStackTrace();
            }
        }
    }

    /**
     * Starts an activity for the specified {@code url} after the component of the
     * {@link Intent} has been set by {@link #resolveComponent(Context, Intent)}.
     */
    public static void openUrlWithComponent(Context context, String url) {
        try {
            Intent intent = new Intent(strings[14], Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            resolveComponent(context, intent);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Launches an app but only if it's different from the app you call it from and only
     * if its launch intent is actually available.
     */
    public static void launchApp(Context context, String packageName) {
        try {
            if (context != null && !StringUtils.isEqual(packageName, context.getPackageName())) {
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Opens the URI built from the given {@code id} with a separate action.
     */
    public static void openWithAction(Context context, String id) {
        try {
            Uri uri = Uri.parse(strings[6] + id);
            Intent intent = new Intent(strings[8], uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Finds out if an app with the given package name supports launching.
     */
    public static boolean isLaunchable(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            return launchIntent != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns the time of the first installation.
     */
    public static long getFirstInstallTime(Context context, String packageName) {
        return getInstallTimes(context, packageName)[0];
    }

    /**
     * Returns the last update time.
     */
    public static long getLastUpdateTime(Context context, String packageName) {
        return getInstallTimes(context, packageName)[1];
    }

    /**
     * Returns an array of two long values: 1st is the time of the first installation and
     * 2nd is the time of the last update.
     */
    public static long[] getInstallTimes(Context context, String packageName) {
        long firstInstallTime = 0, lastUpdateTime = 0;
        try {
            if (context != null && !TextUtils.isEmpty(packageName)) {
                PackageManager manager = context.getPackageManager();
                PackageInfo packageInfo = manager.getPackageInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    firstInstallTime = packageInfo.firstInstallTime;
                    lastUpdateTime = packageInfo.lastUpdateTime;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new long[]{firstInstallTime, lastUpdateTime};
    }

}
