package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

/**
 * Base of the media-store loaders: a subclass starts its loader under an id and reports the
 * folders it built to an AlbumsCallback.
 */
public abstract class BaseAudioLoader
{
    protected final Context context;
    protected final LoaderManager loaderManager;
    protected int loaderId;

    public BaseAudioLoader(Context context, LoaderManager loaderManager)
    {
        this.context = context;
        this.loaderManager = loaderManager;
    }

    public abstract void startLoading(int id, Bundle args, AlbumsCallback callback);
}
