/*
 * Holds a name, file path and thumbnail path that are set once in the constructor. The downloaded
 * flag is the only field with a setter.
 */
package unnamed;

public class ImportItem {

    private String name;

    private String filePath;

    private String thumbnailPath;

    private boolean downloaded;

    /**
     * downloaded starts false and changes only through setDownloaded.
     */
    public ImportItem(String name, String filePath, String thumbnailPath) {
        this.name = name;
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
