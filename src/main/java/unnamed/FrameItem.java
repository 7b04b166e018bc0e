package unnamed;

/**
 * One frame of a frames.json tab: its thumbnail and image paths, the tab's frame type and folder
 * tag.
 */
public class FrameItem {

    private String thumbnailPath;

    private String imagePath;

    private int frameType;

    private String tag;

    public FrameItem(String thumbnailPath, String imagePath, int frameType, String tag) {
        this.thumbnailPath = thumbnailPath;
        this.imagePath = imagePath;
        this.frameType = frameType;
        this.tag = tag;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getFrameType() {
        return frameType;
    }

    public String getTag() {
        return tag;
    }
}
