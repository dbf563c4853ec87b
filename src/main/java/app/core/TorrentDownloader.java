package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.frostwire.jlibtorrent.AnnounceEntry;
import com.frostwire.jlibtorrent.SessionManager;
import com.frostwire.jlibtorrent.TorrentInfo;

import java.util.List;

/**
 * Fetches the metadata of a magnet link from the swarm, with a session of its own: the torrent's
 * name, size and trackers. stop() ends the session.
 */
public class TorrentDownloader {
    private final SessionManager session = new SessionManager();
    private int timeout = 30 * 1000;

    public TorrentDownloader(Context context) {
    }

    // The longest wait for the metadata, in milliseconds.
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The metadata of the magnet link uri, or null when the swarm gave none in time or the listener
     * was cancelled. The name and size go into info, the trackers into trackers.
     */
    public TorrentInfo download(String hash, String uri, DownloadInfo info, DownloadListener2 listener, List<String> trackers) {
        if (listener != null && listener.isCancelled()) {
            return null;
        }
        if (!session.isRunning()) {
            session.start();
        }
        byte[] data = session.fetchMagnet(uri, Math.max(1, timeout / 1000));
        if (data == null || (listener != null && listener.isCancelled())) {
            return null;
        }
        TorrentInfo torrentInfo = new TorrentInfo(data);
        info.setFileName(torrentInfo.name());
        info.setTotalSize(torrentInfo.totalSize());
        for (AnnounceEntry entry : torrentInfo.trackers()) {
            if (entry.url() != null && entry.url().length() > 0) {
                trackers.add(entry.url());
            }
        }
        return torrentInfo;
    }

    public void stop() {
        if (session.isRunning()) {
            session.stop();
        }
    }
}
