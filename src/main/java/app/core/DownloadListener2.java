package app.core;

import com.frostwire.jlibtorrent.TorrentInfo;

/**
 * What TorrentFetchTask reports once it has read or fetched a torrent's metadata (from a .torrent
 * file or link, or a magnet through the swarm): the source, the info hash, the metadata, name,
 * size and trackers, and whether it worked. The task stops early once the listener is marked
 * cancelled.
 */
public abstract class DownloadListener2 {

    public enum Result {
        SUCCESS,
        FAILURE
    }

    public volatile boolean cancelled;

    public void markCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // The report as TorrentFetchTask gives it.
    public void onResult(String uri, String infoHash, TorrentInfo torrentInfo, String name, long size, String[] trackers,
                         Result result, String message) {
        onTorrentFetched(uri, infoHash, torrentInfo, name, size, trackers, result, message);
    }

    public abstract void onTorrentFetched(String uri, String infoHash, TorrentInfo torrentInfo, String name, long size,
                                          String[] trackers, Result result, String message);
}
