/*
 * Fetches text or JSON over HTTP, and stores or reads it as files in the app's cache directory.
 * fetchText and readCacheText both drain their stream through readAll, and fetchJson and
 * loadJsonFromCache parse that text. The read and parse paths swallow their errors and return null
 * instead of throwing. writeCache and cacheLastModified let a caller save a response under a name
 * and later judge its age by the file's timestamp.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class NetworkCache {

    static JSONObject fetchJson(String url) {
        try {
            String json = fetchText(url);
            // Null or empty text, including a failed fetch, gives null. A JSON parse error is
            // swallowed and also gives null.
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    static JSONObject loadJsonFromCache(Context context, String cacheKey) {
        try {
            String json = readCacheText(context, cacheKey);
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    static String fetchText(String url) {
        try {
            // Connecting, and each read, give up after 10 seconds. The resulting exception is
            // caught and the method returns null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Custom-User-Agent", "MAD-SUPPORT");
            connection.setDoInput(true);
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(10 * 1000);
            connection.connect();

            // Any status other than 200 returns null. readAll reads the body in 1024-char chunks
            // and closes the stream.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readAll(connection.getInputStream(), 1024);
            }
        } catch (Throwable t) {
        }

        return null;
    }

    static String readCacheText(Context context, String cacheKey) {
        InputStream inputStream = null;

        try {
            // Creates the cache directory if it is absent, then treats the key as a file name
            // inside it.
            ensureCacheDir(context);
            File file = new File(context.getCacheDir(), cacheKey);

            // A missing or unreadable file gives null rather than an exception.
            if (file.exists() && file.canRead()) {
                inputStream = new FileInputStream(file);
                return readAll(inputStream, 1024);
            }
        } catch (Throwable ignored) {
        } finally {
            // Also closes the stream here, for paths where readAll was never reached.
            IoUtils.closeQuietly(inputStream);
        }

        return null;
    }

    static void ensureCacheDir(Context context) {
        if (!context.getCacheDir().exists()) {
            context.getCacheDir().mkdirs();
        }
    }

    static long cacheLastModified(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        // Returns 0 for an absent file, which compares as older than any real timestamp.
        return file.exists() ? file.lastModified() : 0;
    }

    static void writeCache(Context context, String json, String fileName) {
        FileOutputStream fileOutputStream = null;

        try {
            ensureCacheDir(context);
            File file = new File(context.getCacheDir(), fileName);
            // FileOutputStream truncates an existing file, so the new text replaces the old cached
            // copy.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(json.getBytes("UTF-8"));
            fileOutputStream.flush();
        } catch (Throwable t) {
            // Write errors are only printed. Callers get no signal that the cache was not updated.
            t.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Decodes the stream as UTF-8 and closes it. If an I/O error happens midway, it returns
     * whatever text was read before the error, which may be partial or empty.
     */
    static String readAll(InputStream is, int bufferSize) {
        Reader reader = null;
        char[] buffer = new char[bufferSize];
        StringBuilder result = new StringBuilder();

        try {
            reader = new InputStreamReader(is, "UTF-8");
            int read;
            while ((read = reader.read(buffer)) != -1) {
                result.append(buffer, 0, read);
            }
        } catch (Throwable t) {
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(is);
        }

        return result.toString();
    }
}
