/*
 * Holds a title, image path and path that are fixed at construction, since the class has no
 * setters. The three-argument constructor leaves enabled false, and the no-argument constructor
 * leaves every field null or false.
 */
package unnamed;

public class MediaInfo {

    private String title;
    private String imagePath;
    private String path;
    private boolean enabled;

    public MediaInfo() {
    }

    public MediaInfo(String title, String imagePath, String path) {
        this.title = title;
        this.imagePath = imagePath;
        this.path = path;
    }

    public MediaInfo(String title, String imagePath, String path, boolean enabled) {
        this.title = title;
        this.imagePath = imagePath;
        this.path = path;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPath() {
        return path;
    }
}
