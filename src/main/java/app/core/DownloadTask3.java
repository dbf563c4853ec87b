package app.core;

import com.aspsine.multithreaddownload.db.ThreadInfo;

import java.io.IOException;
import java.util.concurrent.Future;

/**
 * A runnable download task with pause, resume and cancel control, plus an optional Future attached
 * via setFuture.
 */
public interface DownloadTask3 extends Runnable {

    /**
     * Callbacks through which a task asks for per-position state and reports progress, errors and
     * lifecycle changes.
     */
    interface Listener {

        /**
         * Whether a single (segment) task with this priority may start now.
         */
        boolean canStart(final int priority);

        /**
         * The byte position in the output where the part with this index starts: the sum of the
         * known lengths of the parts before it.
         */
        long getLengthBefore(final int index);

        /**
         * True when the download is made of separate segment files (a page received instead of a
         * segment is then an invalid response, not a web page).
         */
        boolean isSegmented();

        /**
         * True while a speed limit applies; the task then asks acquirePermits before each read.
         */
        boolean isLimited();

        /**
         * Grants up to the requested number of bytes to read now; 0 means wait.
         */
        int acquirePermits(final int requested);

        /**
         * Can fail with DownloadError or IOException. The file is opened at the given directory and
         * name, sized to totalLength when that is known.
         */
        RandomAccessWriter openWriter(final String path, final String name, final long totalLength) throws DownloadError, IOException;

        void onProgress(final int id, final long completed, final long total, final long downloaded, final long totalSize, long delta);

        void onError(final DownloadError error, final int code, final DownloadTask3 task);

        void onComplete();

        /**
         * A part's stored record was inserted or updated.
         */
        void onUpdate();

        void onCancel();

        void onPause();

    }


    void pause();

    void cancel();

    void resume();

    /**
     * Stops the task without reporting it (used when the whole download is killed).
     */
    void stop();

    /**
     * Aborts the task after a fatal error of another part.
     */
    void abort();

    /**
     * Pauses a running task; an idle one is stopped without a report.
     */
    void cancelOrPause();

    void cancelIfIdle();

    void onConnectionLost();

    void onTimeout();

    void onNetworkChanged();

    boolean isScheduled();

    boolean isDownloading();

    /**
     * Scheduled or downloading.
     */
    boolean isActive();

    boolean isFinished();

    boolean isOpenEnded();

    /**
     * Counts one retry; false once the task has used up its retries.
     */
    boolean canRetry();

    /**
     * Milliseconds to wait before the task is retried.
     */
    int getRetryDelay();

    ThreadInfo getThreadInfo();

    ThreadInfo getFirstThreadInfo();

    int getIndex();

    int getPriority();

    /**
     * These return a DownloadTask3, so calls can be chained.
     */
    DownloadTask3 withPriority(final int priority);

    DownloadTask3 copy();

    void setFuture(final Future future);

    DownloadTask3 setLength(long length);

    long getLength();
}
