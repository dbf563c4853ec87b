package app.core;

/**
 * What parsing a media playlist yields: the download task of the stream with its segments, the
 * probed type and name, and the key and stream flags.
 */
public class DownloadStatusHolder extends DownloadTask2 {
    public DownloadStatusHolder(String url) {
        super(url);
    }

    // The segments are fetched without the proxy host in front of them.
    public void clearProxy() {
        markProxyBypassed();
    }
}
