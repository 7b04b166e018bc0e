package unnamed;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Cursor loader callbacks that build folders titled title for callback; handler posts the result
 * to the main thread.
 */
public abstract class BaseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
{
    protected final String title;
    protected final AlbumsCallback callback;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public BaseLoaderCallbacks(String title, AlbumsCallback callback)
    {
        this.title = title;
        this.callback = callback;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader)
    {
    }
}
