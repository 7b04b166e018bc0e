/*
 * Holds the seven strings that describe one promoted app. They are fixed at construction and read
 * back unchanged through the getters, and none is checked, so a null given here comes back as
 * null.
 */
package unnamed;

/**
 * A promoted app: package name, store or web URL, title, publisher, body (HTML), icon and cover
 * image URLs.
 */
public class TextStyle {

    private final String packageName;
    private final String url;
    private final String title;
    private final String publisher;
    private final String body;
    private final String iconUrl;
    private final String coverUrl;

    /**
     * The arguments are stored in the order given, without checks. Swapping two of these
     * same-typed strings still compiles but puts values in the wrong fields.
     */
    public TextStyle(String packageName, String url, String title, String publisher, String body,
                     String iconUrl, String coverUrl) {
        this.packageName = packageName;
        this.url = url;
        this.title = title;
        this.publisher = publisher;
        this.body = body;
        this.iconUrl = iconUrl;
        this.coverUrl = coverUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getBody() {
        return body;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
