package unnamed;

public class PrioritizedOption extends EnrichedOption {

    private int priority;

    private String tag;

    public PrioritizedOption() {
    }

    public PrioritizedOption(String key, boolean enabled) {
        this(key, enabled, null);
    }

    /**
     * category is stored as tag, not as the inherited category, which stays null. The index is 0.
     */
    public PrioritizedOption(String key, boolean enabled, String category) {
        super(key, null, null, 0);
        setEnabled(enabled);
        this.tag = category;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
