package app.core;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.List;

/**
 * A download read or built outside the database (an imported list, a backup, a batch of links),
 * with the part records that belong to it; threads may be null.
 */
public class DownloadResult {
    public final DownloadInfo info;
    public final List threads;

    public DownloadResult(DownloadInfo info, List threads) {
        this.info = info;
        this.threads = threads;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public List getThreads() {
        return threads;
    }

    /** Drops the part records once the download is saved. */
    public void release() {
        if (threads != null) threads.clear();
    }
}
