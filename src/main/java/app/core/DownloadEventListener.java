package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * What a running download reports, in the order it happens: start (101), connecting (102),
 * started with the server's answer (103), progress (104), the processing stages, and the end
 * (105 finished, 106 paused, 107 cancelled, or an error code). DownloadEventDispatcher implements
 * it for DownloadService's per-download callback.
 */
public interface DownloadEventListener {
    boolean isDataUsageExceededLimitInCurrentSession();

    boolean isLowBattery(Context context);

    boolean isPaused();

    /**
     * True when the listener can delete many files in one call (onBlocks).
     */
    boolean supportsBatch();

    void onStart();

    void onConnecting();

    void onConnectCanceled();

    void onConnectFailed(DownloadException exception, int eventCode, long length);

    void onConnectTorrent(String torrentUri);

    void onCreateFile(long length, long index);

    void onDownloadStarted(String url, long taskId, long length, boolean resumable, String fileName, String mimeType, int segments,
                           String etag, String checksum, int flags, String savePath, int connections, int mode, String agent,
                           DownloadInfo info);

    void onDetailedProgress(long bytesStart, long length, TreeMap blocks, long extra, long timeA, long timeB);

    void onDownloadError(DownloadException exception, int eventCode, int extra);

    void onDownloadFinished();

    void onFileError(DownloadException exception);

    void onFileRenamed(String fileName, String mimeType, int segments);

    void onFlagChanged(int flags, boolean resumable);

    void onMetadata(String fileName, String mimeType);

    void onPause();

    void onPercent(float percent);

    void onPieces(int segmentEnd);

    void onProgress(long bytesStart, long bytesEnd, long bytesDone);

    void onProgressUpdate(int eventCode, float progress);

    void onSpeed(float speed);

    void onBlocks(ArrayList blocks, boolean complete);

    void onSpeedLimit(float limit);

    void onStateChanged(int eventCode, long length, long bytesStart, long bytesDone);

    void onStatusFlags(boolean first, boolean second, boolean third);

    void onCancel();
}
