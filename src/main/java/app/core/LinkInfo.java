package app.core;

/**
 * What a shared page link leads to: the URL of its media file, the title of the page and the
 * picture shown for it (both may be null).
 */
public class LinkInfo {
    private final String url;
    private final String title;
    private final String thumbnail;

    public LinkInfo(String url, String title, String thumbnail) {
        this.url = url;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
