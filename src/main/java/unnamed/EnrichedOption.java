/*
 * Extends Option with a key, group, icon and enabled flag. The shorter constructors chain into the
 * four-argument one, which leaves group and icon null unless they are passed.
 */
package unnamed;

public class EnrichedOption extends Option {

    private String key;

    private String group;

    private String icon;

    private boolean enabled;

    public EnrichedOption() {
    }

    public EnrichedOption(String key, boolean enabled) {
        this(key, enabled, 0);
    }

    public EnrichedOption(String key, boolean enabled, int count) {
        this(key, null, null, count);
        // Set after the delegation because the four-argument constructor leaves enabled false. For
        // example, new EnrichedOption("k", true) ends with enabled true and count 0.
        this.enabled = enabled;
    }

    /**
     * count is stored through Option.setCount. label and value stay null, and enabled stays false.
     */
    public EnrichedOption(String key, String group, String icon, int count) {
        this.key = key;
        this.group = group;
        this.icon = icon;

        setCount(count);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
