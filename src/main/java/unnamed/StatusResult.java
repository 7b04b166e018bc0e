package unnamed;

public class StatusResult {

    private int status;

    private String path;

    private boolean mixingAudio;

    private int percent;

    public StatusResult(int status, String path) {
        this.status = status;
        this.path = path;
    }

    /**
     * The two constructors fill separate fields. The rest keep their defaults: null path, false
     * mixingAudio, percent 0.
     */
    public StatusResult(int status, boolean mixingAudio, int percent) {
        this.status = status;
        this.mixingAudio = mixingAudio;
        this.percent = percent;
    }

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public int getPercent() {
        return percent;
    }

    public boolean isMixingAudio() {
        return mixingAudio;
    }

    /**
     * mixingAudio and percent are left out of this text.
     */
    @Override
    public String toString() {
        return "status: " + status + ", obj: " + path;
    }
}
