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

        boolean canResume();

        boolean isEmpty();

        int getRetryCount(final int position);

        boolean isPending(final int position);

        long getBytes(final int position);

        /**
         * Can fail with DownloadError or IOException. The offset is passed through with the path
         * and url.
         */
        OutputFileWriter openWriter(final String path, final String url, final long offset) throws DownloadError, IOException;

        void onStart();

        void onProgress(final int position, final long start, final long end, final long count, final long total, long interval);

        void onError(final DownloadError error, final int code, final DownloadTask3 task);

        void onComplete();

        void onCancel();

        void onPause();

    }


    void reset();

    void pause();

    void cancel();

    void resume();

    boolean isPaused();

    boolean isStarted();

    boolean isRunning();
    boolean isCanceled();



    ThreadInfo getThreadInfo();

    int getThreadId();

    int getIndex();

    /**
     * These return a DownloadTask3, so calls can be chained.
     */
    DownloadTask3 withPriority(final int priority);

    DownloadTask3 copy();

    void setFuture(final Future future);

    void finish();

    DownloadTask3 setLength(long length);

    void prepare();

    void start();

    long getLength();

    boolean isFinished();



}
