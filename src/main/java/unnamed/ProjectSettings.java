/*
 * Mutable settings for one project: item limits, a title and auto-play switch, promo content and
 * interval, and the chosen background, filter, theme, caption, background config, promo text
 * styles and transition. Each setter stores its argument as given, with no checks. Each field
 * keeps the Java default (null, false or 0) until it is set. Nothing in this class ties minItems
 * and maxItems to the AppConfig values of 10 and 100.
 */
package unnamed;

public class ProjectSettings {

    /**
     * Promo package, image URL, body and title are independent strings, and setting one leaves the
     * others null.
     */
    private String promoPackage;

    private String promoImageUrl;

    private String promoBody;

    private String promoTitle;

    /**
     * Stored as the raw int given; this class applies no unit or range to it.
     */
    private int promoInterval;

    /**
     * autoPlay, promoAlwaysVisible and showTitle all start false.
     */
    private boolean autoPlay;

    private boolean promoAlwaysVisible;

    private boolean showTitle;

    /**
     * maxItems and minItems are stored as given and stay 0 until set.
     */
    private int maxItems;

    private int minItems;

    /**
     * Held by reference, so changes a caller makes to the object after setting it show through the
     * getter.
     */
    private BackgroundSource background;

    /**
     * Filter, theme, caption and background config are separate Option fields, each of which can
     * carry its own label, value and count.
     */
    private Option filterConfig;

    private Option themeConfig;

    private Option captionText;

    private Option backgroundConfig;

    /**
     * The exit and later promos are separate fields; setting one does not touch the other.
     */
    private TextStyle exitPromo;

    private TextStyle laterPromo;

    /**
     * Null until setTransition runs. TransitionConfig has no setters, so changing it means setting
     * a whole new object.
     */
    private TransitionConfig transition;

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public void setMinItems(int minItems) {
        this.minItems = minItems;
    }

    public int getMinItems() {
        return minItems;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setPromoAlwaysVisible(boolean promoAlwaysVisible) {
        this.promoAlwaysVisible = promoAlwaysVisible;
    }

    public boolean isPromoAlwaysVisible() {
        return promoAlwaysVisible;
    }

    public void setPromoPackage(String promoPackage) {
        this.promoPackage = promoPackage;
    }

    public String getPromoPackage() {
        return promoPackage;
    }

    public void setPromoImageUrl(String promoImageUrl) {
        this.promoImageUrl = promoImageUrl;
    }

    public String getPromoImageUrl() {
        return promoImageUrl;
    }

    public void setPromoBody(String promoBody) {
        this.promoBody = promoBody;
    }

    public String getPromoBody() {
        return promoBody;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public void setPromoInterval(int promoInterval) {
        this.promoInterval = promoInterval;
    }

    public int getPromoInterval() {
        return promoInterval;
    }

    public BackgroundSource getBackground() {
        return background;
    }

    public void setBackground(BackgroundSource background) {
        this.background = background;
    }

    public Option getThemeConfig() {
        return themeConfig;
    }

    public void setThemeConfig(Option themeConfig) {
        this.themeConfig = themeConfig;
    }

    public Option getFilterConfig() {
        return filterConfig;
    }

    public void setFilterConfig(Option filterConfig) {
        this.filterConfig = filterConfig;
    }

    public void setCaptionText(Option captionText) {
        this.captionText = captionText;
    }

    public TextStyle getExitPromo() {
        return exitPromo;
    }

    public void setExitPromo(TextStyle exitPromo) {
        this.exitPromo = exitPromo;
    }

    public TextStyle getLaterPromo() {
        return laterPromo;
    }

    public void setLaterPromo(TextStyle laterPromo) {
        this.laterPromo = laterPromo;
    }

    public void setBackgroundConfig(Option backgroundConfig) {
        this.backgroundConfig = backgroundConfig;
    }

    public Option getBackgroundConfig() {
        return backgroundConfig;
    }

    public void setTransition(TransitionConfig transition) {
        this.transition = transition;
    }

    public TransitionConfig getTransition() {
        return transition;
    }
}
