/*
 * Fixed enabled flag, label and count with no setters. The no-argument constructor gives an empty
 * label, and the three-argument one stores whatever label it is given.
 */
package unnamed;

public class TransitionConfig {

    private boolean enabled;

    private String label = "";

    private int count;

    public TransitionConfig() {
    }

    public TransitionConfig(boolean enabled, String label, int count) {
        this.enabled = enabled;
        this.label = label;
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
