/*
 * Sets up Glide with a 200 MiB internal disk cache and an OkHttp client whose interceptor wraps
 * every response body so the bytes are counted as they are read. Each read reports the running
 * total to a ProgressDispatcher. The dispatcher looks up a callback registered under the URL
 * string, throttles reports by the callback's granularity and posts them to the main thread.
 * Callers register through addProgressListener before a load and remove the entry through
 * removeProgressListener, and the dispatcher also drops the entry itself once the reported total
 * reaches the expected length. Both maps are static, so the one dispatcher created in
 * registerComponents shares them with the static register and unregister methods.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // 200 * 1024 * 1024 = 209,715,200 bytes (200 MiB), passed to InternalCacheDiskCacheFactory along with
        // the context.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 200 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        try {
            // Read, write and connect timeouts are 10 seconds each. addInterceptor installs an
            // application interceptor, so it sees the final response after any redirects.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(createInterceptor(new ProgressDispatcher()))
                    .build();

            // Replacing the GlideUrl loader makes Glide fetch network images through this client,
            // so the progress interceptor runs on those loads.
            registry.replace(GlideUrl.class, InputStream.class,
                    new OkHttpUrlLoader.Factory(client));
        } catch (Throwable ignored) {
        }
    }

    private static Interceptor createInterceptor(final ProgressListener listener) {
        // Sends the request unchanged and swaps only the body, so headers and status pass through.
        // The request's HttpUrl becomes the key that is reported to the listener.
        return chain -> {
            Request request = chain.request();
            Response response = chain.proceed(request);

            ResponseBody responseBody = response.body();
            return response.newBuilder()
                    .body(new ProgressResponseBody(request.url(), responseBody, listener))
                    .build();
        };
    }

    public static void addProgressListener(String url, ProgressCallback callback) {
        ProgressDispatcher.register(url, callback);
    }

    public static void removeProgressListener(String url) {
        ProgressDispatcher.unregister(url);
    }

    private interface ProgressListener {
        void onProgress(HttpUrl url, long bytesRead, long totalBytes);
    }

    public interface ProgressCallback {
        float getGranularity();

        void onProgress(long bytesRead, long expectedLength);
    }

    private static class ProgressDispatcher implements ProgressListener {
        // Written from the main thread and from OkHttp's threads.
        private static final Map<String, ProgressCallback> listeners = Collections.synchronizedMap(new HashMap<>());
        /**
         * Last progress bucket sent for each URL, which shouldNotify uses to suppress repeated
         * reports.
         */
        private static final Map<String, Long> lastPercents = Collections.synchronizedMap(new HashMap<>());
        private final Handler handler;

        ProgressDispatcher() {
            // Bound to the main looper, so callbacks run on the UI thread rather than on the
            // OkHttp thread that reads the body.
            handler = new Handler(Looper.getMainLooper());
        }

        static void register(String url, ProgressCallback listener) {
            listeners.put(url, listener);
        }

        static void unregister(String url) {
            listeners.remove(url);
            lastPercents.remove(url);
        }

        @Override
        public void onProgress(HttpUrl url, final long bytesRead, final long totalBytes) {
            // Lookups use HttpUrl.toString(), so a registration matches only if it was made under
            // exactly that string.
            String glideUrl = url.toString();
            ProgressCallback listener = listeners.get(glideUrl);
            if (listener == null) {
                return;
            }

            // At or past completion the entry is removed first. The final report still goes out,
            // because shouldNotify returns true when bytesRead equals totalBytes.
            if (totalBytes <= bytesRead) {
                unregister(glideUrl);
            }

            if (shouldNotify(glideUrl, bytesRead, totalBytes, listener.getGranularity())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(bytesRead, totalBytes);
                    }
                });
            }
        }

        private boolean shouldNotify(String url, long bytesRead, long totalBytes, float granularity) {
            // A granularity of 0 turns off throttling. The first report (0 bytes) and the report
            // where the counts are equal always pass, so callers see the start and the finish.
            if (granularity == 0 || bytesRead == 0 || totalBytes == bytesRead) {
                return true;
            }

            // Example: 250 of 1000 bytes is 25.0 percent. Granularity 1 gives bucket 25 and
            // granularity 5 gives bucket 5, and a later read that lands in the same bucket returns
            // false.
            float percent = bytesRead * 100f / totalBytes;
            long currentProgressPoint = (long) (percent / granularity);
            Long lastProgressPoint = lastPercents.get(url);

            if (lastProgressPoint != null && currentProgressPoint == lastProgressPoint) {
                return false;
            }

            lastPercents.put(url, currentProgressPoint);
            return true;
        }
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final HttpUrl url;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(HttpUrl url, ResponseBody responseBody, ProgressListener listener) {
            this.url = url;
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            try {
                // The wrapper is built once and reused, so every caller reads through the same
                // source and its running byte count.
                if (bufferedSource == null) {
                    bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
                }
            } catch (Exception ignored) {
            }

            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // Running total of bytes read from this body across all read calls.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    long fullLength = responseBody.contentLength();
                    // At end of stream (-1) the total is set to the content length, so the last
                    // report equals the total and marks completion.
                    if (bytesRead == -1) {
                        totalBytesRead = fullLength;
                    } else {
                        totalBytesRead += bytesRead;
                    }

                    // Reports after every read, including the end-of-stream read. The dispatcher
                    // does the throttling.
                    listener.onProgress(url, totalBytesRead, fullLength);
                    return bytesRead;
                }
            };
        }
    }
}
