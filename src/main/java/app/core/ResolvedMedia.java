package app.core;

/**
 * The file a shared page (Pinterest pin, Google image link, TikTok post, ...) leads to: its link,
 * a file name and its MIME type.
 */
public class ResolvedMedia {
    private final String url;
    private final String name;
    private final String mimeType;

    public ResolvedMedia(String url, String name, String mimeType) {
        this.url = url;
        this.name = name;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }
}
