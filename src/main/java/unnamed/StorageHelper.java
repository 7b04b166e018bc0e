package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * Helper for storage operations.
 *
 */
public class StorageHelper {

    private static final String[] strings;

    static {
        String[] decoded = new String[9];
        Arrays.fill(decoded, "");
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000f';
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
                                    key = 69;
                                    break;
                                case 1:
                                    key = 93;
                                    break;
                                case 2:
                                    key = 22;
                                    break;
                                case 3:
                                    key = 56;
                                    break;
                                case 4:
                                    key = 37;
                                    break;
                                case 5:
                                    key = 109;
                                    break;
                                default:
                                    key = 27;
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
                            chunkLength = '\u0005';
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
     * Returns the default subdirectory of the preferred directory, creating it if needed;
     * falls back to the preferred directory itself.
     */
    public static File getStorageDir(Context context) {
        return getStorageDir(context, strings[0]);
    }

    /**
     * Returns a preferred directory for {@code context}.
     */
    public static File getPreferredDir(Context context) {
        return getDirectory(context, true);
    }

    /**
     * Returns a preferred directory for {@code context}, but makes sure that it's also
     * created and has a {@code name} subdirectory in it.
     */
    public static File getStorageDir(Context context, String name) {
        File dir = getPreferredDir(context);
        File newDir = new File(dir, name);
        if (newDir.exists() || newDir.mkdir()) {
            return newDir;
        }
        return dir;
    }

    /**
     * Returns one of file directories available on the device, depending on a boolean
     * flag whether external storage should be preferred.
     */
    public static File getDirectory(Context context, boolean preferExternal) {
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (Throwable t1) {
            // ignore
        }
        File file = null;
        if (preferExternal && strings[3].equals(state) && canUseExternalStorage(context)) {
            file = getAppExternalDir(context);
        }
        if (file == null) {
            file = context.getCacheDir();
        }
        if (file == null) return context.getFilesDir();
        return file;
    }

    /**
     * Creates a marker file within the given {@code dir}.
     */
    public static void createMarkerFile(File dir) {
        try {
            new File(dir, strings[5]).createNewFile();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Returns the {@code name} directory in the external storage, creating it if needed;
     * falls back to the cache directory.
     */
    public static File getExternalStorageDir(Context context, String name) {
        File file;
        if (strings[2].equals(Environment.getExternalStorageState()) && canUseExternalStorage(context)) {
            file = new File(Environment.getExternalStorageDirectory(), name);
        } else {
            file = null;
        }
        if (file == null || !file.exists() && !file.mkdirs()) {
            return context.getCacheDir();
        }
        return file;
    }

    /**
     * Returns the app's directory in the external storage, creating it if needed.
     * Returns {@code null} if the directory can't be created.
     */
    private static File getAppExternalDir(Context context) {
        File externalDir;
        if (Build.VERSION.SDK_INT >= 29) {
            externalDir = context.getExternalFilesDir(strings[6]);
        } else {
            File androidDir = new File(Environment.getExternalStorageDirectory(), strings[1]);
            File dataDir = new File(androidDir, strings[4]);
            File appDir = new File(dataDir, context.getPackageName());
            externalDir = new File(appDir, strings[7]);
        }
        if (externalDir != null && !externalDir.exists()) {
            if (externalDir.mkdirs()) {
                createMarkerFile(externalDir);
            } else {
                externalDir = null;
            }
        }
        return externalDir;
    }

    /**
     * Checks whether the external storage may be used.  On pre-M Android systems
     * this method always returns {@code true}; otherwise it returns whether the
     * required permission is granted.
     */
    private static boolean canUseExternalStorage(Context context) {
        return Build.VERSION.SDK_INT < 23
                || context.checkCallingOrSelfPermission(
                    strings[8]
        ) == PackageManager.PERMISSION_GRANTED;
    }

}
