package unnamed;

/**
 * The default constructor leaves label and value null and count 0.
 */
public class Option {

    private String label;

    private String value;

    private int count;

    public Option() {
    }

    /**
     * Note the argument order: count first, then label, then value.
     */
    public Option(int count, String label, String value) {
        this.count = count;
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
