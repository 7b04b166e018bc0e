/*
 * Glide target that reports download progress for a single load. onLoadStarted registers it with
 * AppGlideModule under String.valueOf(key), and a finished, failed or cleared load unregisters it.
 * The dispatcher calls onProgress on the main thread, and onProgress sends each report to
 * onIndeterminate, onProgressChanged or onDone depending on the sizes. Reports arrive only if the
 * key turns into the same string as the request's HttpUrl.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class ProgressTarget<T, Z> extends SimpleTarget<Z> implements AppGlideModule.ProgressCallback {

    /**
     * True outside the register/unregister window, so any report that arrives after the load ends
     * is dropped.
     */
    private boolean ignoreProgress = true;

    private T key;

    public ProgressTarget(T key) {
        this.key = key;
    }

    @Override
    public float getGranularity() {
        return 1f;
    }

    @Override
    public void onProgress(long bytesRead, long totalBytes) {
        if (ignoreProgress) {
            return;
        }

        // A total of 0 or less counts as done. Long.MAX_VALUE means the size is unknown.
        // Otherwise, reaching the total sends one last progress report and then onDone.
        if (totalBytes <= 0) {
            onDone();
        } else if (totalBytes == Long.MAX_VALUE) {
            onIndeterminate();
        } else if (bytesRead == totalBytes) {
            onProgressChanged(bytesRead, totalBytes);
            onDone();
        } else {
            onProgressChanged(bytesRead, totalBytes);
        }
    }

    public abstract void onProgressChanged(long bytesRead, long totalBytes);

    public abstract void onIndeterminate();

    public abstract void onDone();

    public abstract void onReset();

    private String keyToString(T key) {
        return String.valueOf(key);
    }

    private void register() {
        AppGlideModule.addProgressListener(keyToString(key), this);
        ignoreProgress = false;
        // Starts each load in the indeterminate state, because Long.MAX_VALUE routes to
        // onIndeterminate.
        onProgress(0, Long.MAX_VALUE);
    }

    private void unregister() {
        ignoreProgress = true;
        T reference = key;
        onReset();
        AppGlideModule.removeProgressListener(keyToString(reference));
        // onReset runs before the listener is removed, and the saved reference lets removal use
        // the key after the field is cleared.
        key = null;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        register();
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> glideAnimation) {
        unregister();
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        unregister();
        super.onLoadFailed(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        unregister();
        super.onLoadCleared(placeholder);
    }
}
