/*
 * Holds one folder of media items keyed by an id and a name, with a thumbnail path and a date.
 * Items are added only when their file exists on disk, and equality by id and name lets callers
 * find an existing folder with contains and indexOf.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class MediaFolder
{
    private String thumbnail;
    private String bucketId;
    private String bucketName;
    private long dateAdded;
    private ArrayList<MediaItem> items = new ArrayList<>();

    public MediaFolder(String bucketId, String bucketName)
    {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (o instanceof MediaFolder)
        {
            MediaFolder folder = (MediaFolder) o;
            // Both ids must be non-empty and equal, so two different folders with empty ids are
            // never equal.
            boolean isSameId = !TextUtils.isEmpty(bucketId) && !TextUtils.isEmpty(folder.bucketId) && TextUtils.equals(bucketId, folder.bucketId);
            return isSameId && TextUtils.equals(bucketName, folder.bucketName);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Equal folders always hash alike because both inputs match; a folder with an empty name
        // hashes to its id's hash alone.
        int result = TextUtils.isEmpty(bucketId) ? 0 : bucketId.hashCode();
        return TextUtils.isEmpty(bucketName) ? result : result * 31 + bucketName.hashCode();
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public String getBucketName()
    {
        return bucketName;
    }

    public void setDateAdded(long dateAdded)
    {
        this.dateAdded = dateAdded;
    }

    public ArrayList<MediaItem> getItems()
    {
        return items;
    }

    public void addItem(int id, String path, long fileSize)
    {
        // Items added this way have a zero duration.
        addItem(id, path, 0, fileSize);
    }

    public void addItem(int id, String path, long duration, long fileSize)
    {
        // Paths that are blank or missing on disk are skipped silently.
        if (items == null || !fileExists(path)) return;
        items.add(new MediaItem(id, path, duration, fileSize));
    }

    /**
     * pos must lie between 0 and the current size, or the list throws; a skipped path inserts
     * nothing.
     */
    public void insertItem(int pos, int id, String path, long duration, long fileSize)
    {
        if (items == null || !fileExists(path)) return;
        items.add(pos, new MediaItem(id, path, duration, fileSize));
    }

    private boolean fileExists(String path)
    {
        if (path == null || path.trim().length() <= 0) return false;

        try
        {
            File file = new File(path);
            return file.exists();
        }
        catch (Throwable ignored)
        {
        }

        return false;
    }
}
