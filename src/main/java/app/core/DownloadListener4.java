package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.frostwire.jlibtorrent.swig.ip_filter;

/**
 * What the torrent engine reports to DownloadService about its torrent tasks (added, attached,
 * resumed, updated, state changes, moves, errors, removal), and what it asks of it (IP filter,
 * battery and data-usage checks).
 */
public interface DownloadListener4 {
    boolean isDataUsageExceededLimitInCurrentSession();

    boolean isLowBattery(Context context);

    ip_filter getIpFilter();

    void onMessage(String msg);

    void onTaskAdded(TorrentDownloader task);

    void onTaskAttached(TorrentDownloader task);

    void onTaskResumed(TorrentDownloader task);

    void onTaskUpdated(TorrentDownloader task);

    void onTaskStateChanged(TorrentDownloader task);

    void onTaskInfoChanged(DownloadInfo info, boolean end);

    void onTaskStopped(TorrentDownloader task, boolean deleted);

    void onTaskDeleted(TorrentDownloader task);

    void onTaskRemoved(TorrentDownloader task, boolean error);

    void onTaskError(TorrentDownloader task, DownloadError error);

    void onTrackerReplaced(TorrentDownloader task);

    void onMoveFile(TorrentDownloader task, float progress);

    void onMoveFileFinish(TorrentDownloader task, String oldDir, String newDir);

    void onAllDone();
}
