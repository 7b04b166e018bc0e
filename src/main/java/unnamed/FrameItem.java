package unnamed;

/**
 * One frame of a frames.json tab: its thumbnail (title) and image (data) paths, the tab's frame
 * type (count) and folder tag (position).
 */
public class FrameItem {

    private String title;

    private String data;

    private int count;

    private String position;

    public FrameItem(String title, String data, int count, String position) {
        this.title = title;
        this.data = data;
        this.count = count;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public String getPosition() {
        return position;
    }
}
