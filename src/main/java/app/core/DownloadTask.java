/*
 * Declares the contract of a download task. Its void on-methods receive events such as progress,
 * stats, torrent details, peers, errors and completion. Five query methods report state back:
 * isPaused, isCanceled, isLowBattery, isDataUsageExceededLimitInCurrentSession and
 * getDownloadInfo. The interface itself fixes no order of calls.
 */
package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.ArrayList;
import java.util.TreeMap;

public interface DownloadTask {
    boolean isDataUsageExceededLimitInCurrentSession();

    void onStats(int state, long downloaded, long uploaded, long total);

    void onFilesChanged(ArrayList files, boolean selected);

    void onPeerChanged(int count, boolean connected);

    void onResumed();

    boolean isLowBattery(Context context);

    void onRatio(float ratio);

    void onTorrentDetails(String name, String hash, long size, boolean multiFile, String savePath, String comment, int fileCount, String creator, String createdDate, int pieceCount, int pieceSize, String magnet, String trackers, DownloadInfo downloadInfo);

    void onProgress(long downloaded, long total, TreeMap pieces, int peers, int seeds, int connections, long downloadSpeed, long uploadSpeed);

    void onCancelled();

    void onMessage(String title, String message, int type);

    void onPieceProgress(int index, float progress);

    void onSeedRatio(float ratio);

    void onCompleted();

    void onConnectTorrent(String source);

    DownloadInfo getDownloadInfo();

    void onTimeUpdate(long elapsed, long remaining, long total);

    /**
     * Besides the exception, failures carry a code, a position and an attempt count, while onError
     * passes the exception alone.
     */
    void onFailure(DownloadException exception, int code, long position, int attempt);

    void onFinished();

    void onCreateFile(long length, long offset);

    void onConnecting();

    void onError(DownloadException exception);

    void onTrackerUpdate(String tracker, String status);

    void onAvailabilityChanged(boolean network, boolean wifi, boolean charging);

    boolean isPaused();

    /**
     * True once the download was cancelled; long waits of its helpers end early then.
     */
    boolean isCanceled();

    void onPercent(float percent);

    void onStarted();
}
