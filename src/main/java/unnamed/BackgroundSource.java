/*
 * Immutable value object: every field is final and set once in the constructor, and only getters
 * follow. ConfigLoader builds one from the "update" object, so a key missing there arrives as 0,
 * an empty string or false, and the notice is stored on ProjectSettings.
 */
package unnamed;

/**
 * The update notice of home.json. The interval is in milliseconds.
 */
public class BackgroundSource {

    private final int versionCode;
    private final String title;
    private final String message;
    private final String url;
    private final String packageName;
    private final int interval;
    private final boolean forced;
    private final boolean hiddenForPremium;

    /**
     * Argument order is the order ConfigLoader reads the keys; the adjacent int and boolean pairs
     * mean swapped arguments still compile without complaint.
     */
    public BackgroundSource(int versionCode, String title, String message, String url, String packageName,
                            int interval, boolean forced, boolean hiddenForPremium) {
        this.versionCode = versionCode;
        this.title = title;
        this.message = message;
        this.url = url;
        this.packageName = packageName;
        this.interval = interval;
        this.forced = forced;
        this.hiddenForPremium = hiddenForPremium;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getInterval() {
        return interval;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean isHiddenForPremium() {
        return hiddenForPremium;
    }
}
