package unnamed;

/**
 * A remote track of background_music.json: its URL, its title, and the local file once
 * downloaded.
 */
public class DownloadItem
{
    private final String url;
    private final String title;
    private String localPath;

    public DownloadItem(String url, String title)
    {
        this.url = url;
        this.title = title;
    }

    public String getUrl()
    {
        return url;
    }

    public String getTitle()
    {
        return title;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }
}
