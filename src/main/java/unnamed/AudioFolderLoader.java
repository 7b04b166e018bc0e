/*
 * Loads device audio from the media store and groups it into folders, one per parent directory,
 * plus a combined folder of every accepted track. startLoading registers loader callbacks whose
 * query returns rows newest first. When the cursor arrives, a new thread walks it and builds the
 * folder list. The result is posted through the base class's handler, and the loader is destroyed
 * before the callback gets the list. The base class supplies the shared loaderId, loaderManager,
 * context, handler and buffer that these steps use.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;

public class AudioFolderLoader extends BaseAudioLoader
{
    /**
     * Columns read back by name in the reader below; a column dropped here makes the matching get
     * call fail, and that ends the row loop.
     */
    private static final String[] PROJECTION = new String[]{
            "_id", "_data",
            "date_added", "_size",
            "duration"
    };

    public AudioFolderLoader(Context context, LoaderManager loaderManager)
    {
        super(context, loaderManager);
    }

    @Override
    public void startLoading(int id, Bundle args, AlbumsCallback callback)
    {
        // Stored so both the null-cursor path and the final poster destroy the same loader.
        loaderId = id;
        // The localized title names the combined folder that is put at the front of the result.
        loaderManager.initLoader(id, args, new AudioLoaderCallbacks(context.getString(R.string.mp_recently), callback));
    }

    private class AudioLoaderCallbacks extends BaseLoaderCallbacks
    {
        AudioLoaderCallbacks(String title, AlbumsCallback callback)
        {
            super(title, callback);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // The default selection leaves out rows with no positive duration; a "where" string in
            // args replaces it entirely, and an args bundle without that key keeps this default.
            String where = "duration > 0 ";
            if (args != null)
            {
                where = args.getString("where", "duration > 0 ");
            }

            CursorLoader cursorLoader = new CursorLoader(context);
            cursorLoader.setProjection(PROJECTION);
            cursorLoader.setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            cursorLoader.setSelection(where);
            // Newest first, so the first row seen for a directory, and the first item of the
            // combined folder, is its most recent file.
            cursorLoader.setSortOrder("date_added DESC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            if (data == null)
            {
                // With no cursor the loader is still torn down, so the next initLoader with this
                // id starts a fresh query, and the callback hears null instead of an empty list.
                loaderManager.destroyLoader(loaderId);
                if (callback != null)
                {
                    callback.onAlbumsLoaded(null);
                }

                return;
            }

            // Cursor walking and file checks run on a separate thread, away from the thread that
            // delivers onLoadFinished.
            AudioReader dataReader = new AudioReader(data)
            {
                @Override
                public void run()
                {
                    ArrayList<MediaFolder> filesList = new ArrayList<>();
                    // Folder that collects every accepted track regardless of directory; its id is
                    // a fixed key, unlike the hash-based ids of directory folders.
                    MediaFolder recentlyFolder = new MediaFolder("_all_", AudioLoaderCallbacks.this.title);

                    boolean nextValue = moveToFirst();
                    while (nextValue)
                    {
                        try
                        {
                            int id = getInt("_id");
                            String path = getString("_data");
                            long fileSize = getInt("_size");
                            long dateAdded = getLong("date_added");
                            long duration = getLong("duration");

                            // Rows with a size of 0 or 1 or with an empty path are skipped and
                            // appear in no folder.
                            if (fileSize > 1 && !TextUtils.isEmpty(path))
                            {
                                File file = new File(path);
                                String parentPath = file.getParent();

                                if (!TextUtils.isEmpty(parentPath))
                                {
                                    int parentHash = parentPath.hashCode();
                                    // The directory folder id is an underscore plus the parent
                                    // path's string hash, and its name is the last path segment,
                                    // so "/sdcard/Music/a.mp3" gives the name "Music".
                                    String bucketId = "_" + parentHash;
                                    String bucketName = new File(parentPath).getName();
                                    MediaFolder mediaFolder = new MediaFolder(bucketId, bucketName);

                                    // Membership uses MediaFolder.equals, which compares id and
                                    // name, so every file in the same directory maps to one
                                    // folder; the first such row, the newest, sets its thumbnail
                                    // and date.
                                    if (!filesList.contains(mediaFolder))
                                    {
                                        mediaFolder.setThumbnail(path);
                                        mediaFolder.setDateAdded(dateAdded);
                                        mediaFolder.addItem(id, path, duration, fileSize);
                                        filesList.add(mediaFolder);
                                    }
                                    else
                                    {
                                        int pos = filesList.indexOf(mediaFolder);
                                        if (pos > -1) filesList.get(pos).addItem(id, path, duration, fileSize);
                                    }

                                    // addItem drops paths that are not on disk, so a row can
                                    // create a directory folder without adding any item to it.
                                    recentlyFolder.addItem(id, path, duration, fileSize);
                                }
                            }

                            nextValue = moveToNext();
                        }
                        catch (Throwable throwable)
                        {
                            // Any failure while reading a row stops the walk; folders built so far
                            // are still delivered.
                            break;
                        }
                    }

                    // The combined folder goes to index 0 only if it holds items, and its
                    // thumbnail is its first and newest item's path.
                    ArrayList<MediaItem> recently = recentlyFolder.getItems();
                    if (recently != null && recently.size() > 0)
                    {
                        recentlyFolder.setThumbnail(recently.get(0).getPath());
                        filesList.add(0, recentlyFolder);
                    }

                    AlbumsPoster poster = new AlbumsPoster(filesList)
                    {
                        @Override
                        public void run()
                        {
                            // Destroying the loader before delivery means a later startLoading
                            // with the same id reruns the query instead of reusing the old result.
                            loaderManager.destroyLoader(loaderId);
                            buffer.clear();

                            if (AudioLoaderCallbacks.this.callback != null)
                            {
                                AudioLoaderCallbacks.this.callback.onAlbumsLoaded(folders);
                            }
                        }
                    };

                    handler.post(poster);
                }
            };

            new Thread(dataReader).start();
        }
    }
}
