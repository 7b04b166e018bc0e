package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class MediaScanner {

    /**
     * Tells the media store that the file at path was added, changed or deleted.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void scanFile(Context context, File file) {
        scanFile(context, file.getPath());
    }
}
