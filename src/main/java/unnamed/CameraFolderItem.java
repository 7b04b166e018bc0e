/*
 * A media item that always carries one fixed id and one fixed camera-folder path.
 */
package unnamed;

public class CameraFolderItem extends MediaItem
{
    public CameraFolderItem()
    {
        super(123456789, "/storage/emulated/0/Camera/DCDIM");
    }
}
