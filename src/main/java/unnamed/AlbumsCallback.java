/*
 * Receives the list of folders a loader builds; AudioFolderLoader passes null when its cursor is
 * null.
 */
package unnamed;

import java.util.ArrayList;

public interface AlbumsCallback
{
    void onAlbumsLoaded(ArrayList<MediaFolder> folders);
}
