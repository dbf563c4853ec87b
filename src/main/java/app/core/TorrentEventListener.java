package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The per-download listener DownloadService keeps in its task map (one per running download) and
 * hands to DownloadManager.download: the engine reports connect, progress, processing stages and
 * the end through it, and the service stops or cancels the download through it.
 */
public interface TorrentEventListener {
    boolean isDataUsageExceededLimitInCurrentSession();

    boolean isLowBattery(Context context);

    boolean isDownloadAllowed();

    DownloadInfo getDownloadInfo();

    void clearCallbacks();

    void onStart();

    void onConnecting();

    void onConnectTorrent(String uri);

    void onConnected(String fileName, String url, long totalLength, boolean resumable, String compressedFileCount,
                     String encoding, int segmentsNumber, String compressedFileNames, String compressedFileLengths,
                     int duration, int threadCount, String saveName, String description, DownloadInfo info);

    void onCreateFile(long fileSize, long totalSize);

    void onProgress(long finished, long totalLength, TreeMap blocks, int currentSpeed, int progress, int maxProgress,
                    long elapsedTime, long fileSize);

    void onInfoChanged(boolean pausable, boolean resumable, boolean supported);

    void updateDownloadState(int newStatus, boolean resumable);

    void onFileInfoUpdated(String fileName, String description, int status);

    void onM3u8ProcessingStarted();

    void onM3U8MergeAndConversionStart(int status, long totalLength, long finished, long totalSegments);

    void onM3U8MergeAndConversionProgress(int currentState, float progress);

    void onMoveFile(float progress);

    void onMoveFileFinish(String fileName, String description);

    void onDecompressFile(float progress);

    void onDecryptFile(float progress);

    void onDeleteTempFiles(ArrayList tempPaths, boolean batchMode);

    void onDownloadPaused();

    void onCanceled();

    void onError(DownloadError error);

    void onError(DownloadError error, int code, long total, int delayMs);

    void onCompleted(long totalBytes, long totalBytesDownloaded, long timeCompleted);

    /**
     * Pauses the download this listener reports for.
     */
    void stop();

    /**
     * Cancels the download this listener reports for.
     */
    void cancel();
}
