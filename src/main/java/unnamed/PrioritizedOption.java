/*
 * Adds a frame type and tag to EnrichedOption. The two-argument constructor passes a null tag, and
 * frameType stays 0 until setFrameType is called.
 */
package unnamed;

public class PrioritizedOption extends EnrichedOption {

    private int frameType;

    private String tag;

    public PrioritizedOption() {
    }

    public PrioritizedOption(String key, boolean enabled) {
        this(key, enabled, null);
    }

    /**
     * The inherited group and icon stay null. The count is 0.
     */
    public PrioritizedOption(String key, boolean enabled, String tag) {
        super(key, null, null, 0);
        // Set through the setter because the super constructor used here leaves enabled false.
        setEnabled(enabled);
        this.tag = tag;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
