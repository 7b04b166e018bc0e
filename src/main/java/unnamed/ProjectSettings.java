package unnamed;

/**
 * Fields start as null, 0 or false until set, and no setter checks its value.
 */
public class ProjectSettings {

    private String title;

    private String artist;

    private String description;

    private String genre;

    private int duration;

    private boolean autoPlay;

    private boolean looping;

    private boolean showTitle;

    /**
     * Width and height are stored as given and stay 0 until set.
     */
    private int width;

    private int height;

    /**
     * Object fields are stored and returned by reference, so changing a returned object changes
     * these settings.
     */
    private BackgroundSource background;

    private Option titleText;

    private Option subtitleText;

    private Option captionText;

    private Option creditText;

    /**
     * Primary and secondary styles are separate fields; setting one does not touch the other.
     */
    private TextStyle primaryStyle;

    private TextStyle secondaryStyle;

    private TransitionConfig transition;

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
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

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public BackgroundSource getBackground() {
        return background;
    }

    public void setBackground(BackgroundSource background) {
        this.background = background;
    }

    public Option getSubtitleText() {
        return subtitleText;
    }

    public void setSubtitleText(Option subtitleText) {
        this.subtitleText = subtitleText;
    }

    public Option getTitleText() {
        return titleText;
    }

    public void setTitleText(Option titleText) {
        this.titleText = titleText;
    }

    public void setCaptionText(Option captionText) {
        this.captionText = captionText;
    }

    public TextStyle getPrimaryStyle() {
        return primaryStyle;
    }

    public void setPrimaryStyle(TextStyle primaryStyle) {
        this.primaryStyle = primaryStyle;
    }

    public TextStyle getSecondaryStyle() {
        return secondaryStyle;
    }

    public void setSecondaryStyle(TextStyle secondaryStyle) {
        this.secondaryStyle = secondaryStyle;
    }

    public void setCreditText(Option creditText) {
        this.creditText = creditText;
    }

    public Option getCreditText() {
        return creditText;
    }

    public void setTransition(TransitionConfig transition) {
        this.transition = transition;
    }

    public TransitionConfig getTransition() {
        return transition;
    }
}
