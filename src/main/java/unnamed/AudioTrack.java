/*
 * Holder that pairs an audio File with display text for its duration and other info. Each getter
 * returns null until its setter runs.
 */
package unnamed;

import java.io.File;

public class AudioTrack {

    private File file;

    private String durationText;

    private String info;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
