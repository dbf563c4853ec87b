/*
 * Callback contract through which a download task reports to its host and asks it for decisions.
 * Most methods are notifications covering connection, file creation, progress, speed, piece and
 * item progress, errors and completion. A few return values the downloading side can query before
 * going on: isCancelled, isDataUsageExceededLimitInCurrentSession and isLowBattery. Failures
 * arrive as DownloadException objects, and task details arrive together with a DownloadInfo.
 */
package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.ArrayList;
import java.util.TreeMap;

public interface DownloadListener3 {


    boolean isCancelled();

    void onStop();

    void onCode(int code);

    boolean isDataUsageExceededLimitInCurrentSession();

    void onDownloadStarted();

    boolean isLowBattery(Context context);

    void onConnecting();

    void onFileAdded(String path, String s, int i);

    void onConnectTorrent(String s);

    void onMessage(String s, String s2);

    void onTaskInfo(String name, long total, long downloaded, boolean resumable, String path, String
            host, int port, String user, String password, int kind, String mime, int count, int i6,
                    String s2, DownloadInfo info);

    void onStateChanged(int state, boolean started);

    void onConnectFailed(DownloadException exException, int attempt, long delay);

    void onRate(float rate);

    /**
     * speeds is a raw TreeMap, so its key and value types are not checked and implementations must
     * cast what they read.
     */
    void onStats(long sessionReceived, long sessionUploaded, TreeMap speeds,
                 long downloaded, long uploaded, long diskIO);

    void onCreateFile(long size, long freeSpace);

    void onProgress(long downloaded, long totalSize, long speed);

    void onPercent(float percent);

    void onSpeed(float speed);

    void onSettingsChanged(boolean wake, boolean screen, boolean autoStart);

    void onPieceProgress(int piece, long downloaded, long speed, long size);

    void onItemProgress(int index, float progress);

    /**
     * Unlike onFailed, this also receives an attempt number and an int code alongside the
     * exception.
     */
    void onError(DownloadException exException, int attempt, int code);

    void onFailed(DownloadException exException);

    void onConnectCanceled();

    /**
     * selected is a raw ArrayList, so the type of its elements is not enforced.
     */
    void onFilesSelected(ArrayList selected, boolean started);

    void onComplete();

    void onFinished();


}
