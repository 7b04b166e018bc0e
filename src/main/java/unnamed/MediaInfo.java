package unnamed;

/**
 * enabled stays false unless the four-argument constructor sets it.
 */
public class MediaInfo {

    private String title;
    private String subtitle;
    private String uri;
    private boolean enabled;

    public MediaInfo() {
    }

    public MediaInfo(String title, String subtitle, String uri) {
        this.title = title;
        this.subtitle = subtitle;
        this.uri = uri;
    }

    public MediaInfo(String title, String subtitle, String uri, boolean enabled) {
        this.title = title;
        this.subtitle = subtitle;
        this.uri = uri;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUri() {
        return uri;
    }
}
