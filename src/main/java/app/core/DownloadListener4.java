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

    void onTaskAdded(DownloadTaskWrapper task);

    void onTaskAttached(DownloadTaskWrapper task);

    void onTaskResumed(DownloadTaskWrapper task);

    void onTaskUpdated(DownloadTaskWrapper task);

    void onTaskStateChanged(DownloadTaskWrapper task);

    void onTaskInfoChanged(DownloadInfo info, boolean end);

    void onTaskStopped(DownloadTaskWrapper task, boolean deleted);

    void onTaskDeleted(DownloadTaskWrapper task);

    void onTaskRemoved(DownloadTaskWrapper task, boolean error);

    void onTaskError(DownloadTaskWrapper task, DownloadError error);

    void onTrackerReplaced(DownloadTaskWrapper task);

    void onMoveFile(DownloadTaskWrapper task, float progress);

    void onMoveFileFinish(DownloadTaskWrapper task, String oldDir, String newDir);

    void onAllDone();
}
