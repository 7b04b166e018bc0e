package unnamed;

import java.util.ArrayList;

/**
 * Delivers a copy of the folders a reader built (folders); buffer is the reader's own list, which
 * the delivery clears.
 */
public abstract class AlbumsPoster implements Runnable
{
    protected final ArrayList<MediaFolder> folders;
    protected final ArrayList<MediaFolder> buffer;

    public AlbumsPoster(ArrayList<MediaFolder> folders)
    {
        this.folders = new ArrayList<>(folders);
        this.buffer = folders;
    }
}
