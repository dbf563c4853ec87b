package app.core;

/**
 * The control side of one running download, as DownloadManager keeps it by tag.
 */
public interface DownloadControl {

    /**
     * Told when a download has ended (finished, failed, paused or cancelled) so its owner can
     * drop it.
     */
    interface TaskListener {
        void onTaskFinished(String tag, DownloadControl task);
    }

    void start();

    /**
     * Starts the download on the task's own executor; start() runs on the calling thread.
     */
    void startDownload();

    void pause();

    void resume();

    void stop();

    void cancel(boolean interrupt);

    /**
     * Shuts the task's parts and executors down without reporting anything.
     */
    void kill();

    /**
     * Releases what the task holds (executors, queued parts) once it no longer runs.
     */
    void release();

    boolean isRunning();

    boolean isDone();

    /**
     * The total length of the download, -1 when unknown.
     */
    long getLength();
}
