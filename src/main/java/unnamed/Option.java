package unnamed;

/**
 * The default constructor leaves label and value null and index 0.
 */
public class Option {

    private String label;

    private String value;

    private int index;

    public Option() {
    }

    /**
     * Note the argument order: index first, then label, then value.
     */
    public Option(int index, String label, String value) {
        this.index = index;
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

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
