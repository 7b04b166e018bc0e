package unnamed;

public class Quota {

    private String path;

    private int duration;

    public Quota(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public int getDuration() {
        // A duration of 0 or less falls back to 10, e.g. 0 or -5 give 10.
        if (duration <= 0) {
            return 10;
        }
        return duration;
    }

    public String getPath() {
        return path;
    }
}
