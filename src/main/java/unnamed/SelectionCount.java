package unnamed;

/**
 * How many times one photo path is picked in the image picker; a mutable holder shared between
 * the picker and its photo grid.
 */
public class SelectionCount {

    private int count;

    public SelectionCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
