package core;

import app.core.DownloadManager;
import app.core.DownloadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads read from a backup, saved together once the whole backup has been read: commit writes
 * them all, abort (after a failed restore) drops them.
 */
public class DownloadBatch {
    public final boolean replace;
    public final Object owner;
    public final List<DownloadResult> downloads = new ArrayList<>();

    public DownloadBatch(boolean replace, Object owner) {
        this.replace = replace;
        this.owner = owner;
    }

    // The part records are copied: the caller releases its result after adding it.
    public void add(DownloadResult download) {
        downloads.add(new DownloadResult(download.getInfo(), download.getThreads() == null ? null : new ArrayList(download.getThreads())));
    }

    public void commit() {
        for (DownloadResult download : downloads) {
            DownloadManager.getInstance().getRepository().saveDownload(download.getInfo(), download.getThreads(), replace);
        }
        downloads.clear();
    }

    public void abort() {
        downloads.clear();
    }
}
