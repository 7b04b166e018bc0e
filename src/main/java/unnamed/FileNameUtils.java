package unnamed;

public class FileNameUtils {

    /** The file name without its extension. */
    public static String getFolderName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
