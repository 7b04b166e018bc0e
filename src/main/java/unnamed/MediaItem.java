/*
 * Describes one media file: its id, path, duration and size, with a display line built from
 * duration and size. Equality and hashing use only the id.
 */
package unnamed;

import android.text.format.DateUtils;

import java.io.File;

public class MediaItem
{
    private int id;
    private long size;
    private long duration;
    private String path;
    private String info;
    private String fileName;
    private String resultPath;

    public MediaItem(int id, String path)
    {
        // Zero duration and size give an info line of a zero time and a zero byte size.
        this(id, path, 0, 0);
    }

    /**
     * An image choice: the path shown in the grid and the path returned when it is picked.
     */
    public MediaItem(String previewPath, String resultPath)
    {
        // This constructor leaves id at 0 and fileName and info null, so every such item is equal
        // to every other under equals.
        this.path = previewPath;
        this.resultPath = resultPath;
    }

    public MediaItem(int id, String path, long duration, long size)
    {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.fileName = new File(path).getName();
        this.size = size;
        // Duration is in milliseconds and is shown as elapsed time: 125,000 ms becomes "02:05".
        this.info = DateUtils.formatElapsedTime(duration / 1000) + " | " + StringUtils.formatByteSize(size);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (o instanceof MediaItem)
        {
            MediaItem item = (MediaItem) o;
            // Two items with the same id are equal even when their paths differ.
            return this.id == item.id;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return id;
    }

    public String getPath()
    {
        return path;
    }

    public String getPreviewPath()
    {
        return path;
    }

    public String getResultPath()
    {
        return resultPath;
    }

    public int getId()
    {
        return id;
    }

    public String getFileName()
    {
        return fileName;
    }

    public long getDuration()
    {
        return duration;
    }

    public String getInfo()
    {
        return info;
    }
}
