package unnamed;

public class ImportItem {

    private String name;

    private String filePath;

    private String thumbnailPath;

    private boolean selected;

    /**
     * selected starts false and changes only through setSelected.
     */
    public ImportItem(String name, String filePath, String thumbnailPath) {
        this.name = name;
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
