/*
 * Runs one piece of work per execute call on an executor and sends its outcome back through
 * JsonHelper.get().postToMain to a callback. execute cancels any earlier future, clears the
 * finished flag, calls onPreExecute on the calling thread, then submits runTask. runTask calls
 * doInBackground and posts either the result or the throwable. deliverResult picks onCancelled,
 * onError or onPostExecute, then calls onCleanup and marks the task finished. The two atomic flags
 * are read across threads, and cancel sets the cancelled flag before interrupting the future.
 */
package app.core;

import android.os.Binder;
import android.os.Process;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask2<T> implements CancelSignal {
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mFinished = new AtomicBoolean();

    private Future<?> task;

    public void onPreExecute() {}

    public void onError(Throwable error) {}

    public void onCancelled(T result, @Nullable Throwable error) {}

    public void onCleanup() {}

    public AtomicBoolean getCancelledFlag() {
        return mCancelled;
    }

    @Override
    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean isFinished() {
        return mFinished.get();
    }

    public final BackgroundTask2<T> cancel() {
        mCancelled.set(true);
        cancelFuture();
        return this;
    }

    public abstract T doInBackground() throws Throwable;

    public void onPostExecute(T result) {}

    /**
     * Cancellation is checked when the result is delivered, so a cancel that arrives after
     * doInBackground has returned still routes to onCancelled; mFinished is set even if a callback
     * throws.
     */
    public final void deliverResult(T result, @Nullable Throwable error) {
        try {
            if (isCancelled()) {
                onCancelled(result, error);
            } else if (error != null) {
                onError(error);
            } else {
                onPostExecute(result);
            }
            onCleanup();
        } finally {
            mFinished.set(true);
        }
    }

    /**
     * The same Runnable instance is submitted on every execute.
     */
    private final Runnable mRunnable = this::runTask;

    public final void postResult(T result, @Nullable Throwable error) {
        JsonHelper.get().postToMain(() -> deliverResult(result, error));
    }

    public final void runTask() {
        // result stays null when doInBackground throws, so the error callbacks can receive a null
        // result.
        T result = null;
        try {
            // Threads in a pool keep their priority between tasks, so the priority is reset at the
            // start of each run.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            result = doInBackground();
            Binder.flushPendingCommands();
            postResult(result, null);
        } catch (Throwable e) {
            postResult(result, e);
        }
    }

    public BackgroundTask2<T> execute() {
        return execute(JsonHelper.get().background());
    }

    public final void cancelFuture() {
        try {
            if (task != null) {
                // cancel(true) also interrupts the thread running the task; any throwable from it
                // is swallowed.
                task.cancel(true);
            }
        } catch (Throwable ignored) {
        }
    }

    public BackgroundTask2<T> execute(ExecutorService executor) {
        // The cancelled flag is not cleared here, so a task cancelled earlier still delivers to
        // onCancelled when run again.
        cancelFuture();
        mFinished.set(false);
        onPreExecute();
        task = executor.submit(mRunnable);
        return this;
    }
}
