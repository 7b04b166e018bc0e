package unnamed;

import java.io.File;

/**
 * All fields stay null until set. file is stored without any check.
 */
public class AudioTrack {

    private File file;

    private String title;

    private String author;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
