package unnamed;

public class StatusResult {

    private int status;

    private String obj;

    private boolean flagged;

    private int count;

    public StatusResult(int status, String obj) {
        this.status = status;
        this.obj = obj;
    }

    /**
     * The two constructors fill separate fields. The rest keep their defaults: null obj, false
     * flagged, count 0.
     */
    public StatusResult(int status, boolean flagged, int count) {
        this.status = status;
        this.flagged = flagged;
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public String getObj() {
        return obj;
    }

    public int getCount() {
        return count;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * flagged and count are left out of this text.
     */
    @Override
    public String toString() {
        return "status: " + status + ", obj: " + obj;
    }
}
