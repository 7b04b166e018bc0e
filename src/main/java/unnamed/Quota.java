package unnamed;

public class Quota {

    private String name;

    private int limit;

    public Quota(String name, int limit) {
        this.name = name;
        this.limit = limit;
    }

    public int getLimit() {
        // A limit of 0 or less falls back to 10, e.g. 0 or -5 give 10.
        if (limit <= 0) {
            return 10;
        }
        return limit;
    }

    public String getName() {
        return name;
    }
}
