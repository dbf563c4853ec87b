package app.core;

/**
 * A media file found on a social-media page: the file's link, the page it was found on (sent as
 * referer) and the extra value the page gave with it.
 */
public class MediaLink {
    public final String name;
    public final String url;
    public final String extra;

    public MediaLink(String name, String url, String extra) {
        this.name = name;
        this.url = url;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }
}
