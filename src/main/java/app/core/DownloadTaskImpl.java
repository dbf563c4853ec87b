package app.core;

import android.content.Context;
import android.text.TextUtils;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Coordinates one download: it receives connection events from DownloadTask4, runs one
 * DownloadTask3 per thread on threadPool, and runs monitorTask to save progress while the download
 * runs.
 */
public class DownloadTaskImpl implements DownloadTask, DownloadTask4.ConnectListener, DownloadTask3.Listener {

    public static class DownloadException extends Exception {
        public DownloadException(Throwable cause) {
            super(cause);
        }
    }

    public final DownloadRequest request;
    public final WeakReference<Context> contextRef;
    public final DownloadListener3 listener;
    public final DownloadManager2 manager;
    public final String key;
    public final DownloadTask.Callback taskListener;

    public DownloadTask4 task;
    public ExecutorService executor1;
    public ExecutorService executor3;
    public ExecutorService executor2;
    public ExecutorService threadPool;
    public final List<DownloadTask3> subTasks;
    public final DownloadInfo info;
    public final TaskQueue queue = new TaskQueue();
    public final Map pendingMap = new HashMap<>();
    public DownloadError error;
    public DownloadTaskImpl(Context context, DownloadRequest request,
                            DownloadListener3 listener, DownloadManager2 manager,
                            String key, DownloadTask.Callback taskListener) {
        this.request = request;
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.manager = manager;
        this.key = key;
        this.taskListener = taskListener;
        this.subTasks = new LinkedList<>();
        this.info = request.getInfo();
        // Java runs field initializers before the constructor body, so the fields declared further
        // down, such as threadInfos, pausedFlag and done, already exist when reset() runs here.
        reset();
    }

    /**
     * These static accessors return the live objects, so changes made through them affect this
     * task directly.
     */
    public static AtomicBoolean stoppedOf(DownloadTaskImpl impl) {
        return impl.stopped;
    }

    public static DownloadManager2 managerOf(DownloadTaskImpl impl) {
        return impl.manager;
    }

    public static Map pendingThreadsOf(DownloadTaskImpl impl) {
        return impl.pendingThreads;
    }

    public static DownloadInfo infoOf(DownloadTaskImpl impl) {
        return impl.info;
    }

    public static AtomicBoolean cancelledOf(DownloadTaskImpl impl) {
        return impl.cancelled;
    }

    public static Object lockOf(DownloadTaskImpl impl) {
        return impl.lock;
    }

    public static AtomicBoolean finishedOf(DownloadTaskImpl impl) {
        return impl.finished;
    }

    /**
     * Clears speed tracking and run flags, then reloads threadInfos from info; a null or empty map
     * leaves threadInfos empty.
     */
    private void reset() {
        lastBytes = 0;
        lastTime = 0;
        info.ۦۥۚ(0L);
        threadInfos.clear();
        if (info.ۦۙۛ() != null && info.ۦۙۛ().size() > 0) {
            threadInfos.putAll(info.ۦۙۛ());
        }
        error = null;
        started = false;
        pausedFlag.set(false);
        running = false;
        checking = false;
        done.set(false);
    }

    /**
     * The context is held weakly; once it has been collected, the application context is used
     * instead.
     */
    private Context getContext() {
        if (contextRef.get() == null) {
            return AppUtils.getAppContext();
        } else {
            return contextRef.get();
        }
    }

    /**
     * True only for an entry whose path starts with prefix and whose size is above zero, so
     * zero-size entries count as absent.
     */
    public static boolean hasDataWithPrefix(String prefix, FileEntry entry) {
        return entry.getPath().startsWith(prefix) && entry.getSize(false) > 0L;
    }

    public static boolean isFilledWithPrefix(String prefix, FileEntry entry) {
        return entry.getPath().startsWith(prefix) && entry.getSize(false) > 0L;
    }

    /**
     * Same rule, but an entry whose path equals excluded never matches.
     */
    public static boolean hasDataWithPrefixExcept(String prefix, String excluded, FileEntry entry) {
        return entry.getPath().startsWith(prefix) && !entry.getPath().equals(excluded) && entry.getSize(false) > 0L;
    }

    public static boolean isNonEmptyWithPrefix(String prefix, FileEntry entry) {
        return entry.getPath().startsWith(prefix) && entry.getSize(false) > 0L;
    }

    @Override
    public boolean isDone() {
        return done.get();
    }
    /**
     * In the listed states cancel does nothing at all. Otherwise cancelled is set before
     * notifyAll, so monitorTask wakes from its ten-second wait, sees the flag and returns.
     */
    @Override
    public void cancel(boolean interrupt) {
        if (state == 149 || state == 150 ||
                state == 144 || state == 152
                || state == 151 || state == 153 ||
                state == 160 || state == 158
                || state == 170) return;
        cancelled.set(true);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception ignored) {
        }
        // Read later in onConnectCanceled to decide whether onInterrupt runs.
        this.interruptOnCancel = interrupt;
        lastBytes = 0;
        lastTime = 0;
        info.ۦۥۚ(0L);
        this.error = null;
        started = false;
        pausedFlag.set(false);
        done.set(false);
        running = false;
        checking = false;
        if (task != null) {
            task.cancel();
        }
        for (DownloadTask3 task : subTasks) {
            task.cancel();
        }
        // No state notification is sent while the state is 104 or 131.
        if (state != 104 && state != 131) {
            notifyStateChanged();
        }
    }
    @Override
    public boolean isDataUsageExceededLimitInCurrentSession() {
        return listener.isDataUsageExceededLimitInCurrentSession();
    }

    @Override
    public boolean isLowBattery(Context context) {
        return listener.isLowBattery(context);
    }
    @Override
    public boolean isRunning() {
        return state == 101 || state == 102 ||
                state == 103 || state == 104 ||
                state == 131 || state == 149
                || state == 150
                || state == 144 || state == 152
                || state == 151 || state == 153
                || state == 160 || state == 158;
    }


    /**
     * Sub-tasks are stopped in reverse order, each in its own try, so one failing stop does not
     * keep the others or the executors from being shut down.
     */
    @Override
    public synchronized void kill() {
        try {
            for (int i = subTasks.size() - 1; i >= 0; i--) {
                try{subTasks.get(i).stop();}catch (Throwable ignored){}
            }
        } catch (Throwable ignored) {
        }

        try {
            threadPool.shutdownNow();
        } catch (Throwable ignored) {

        }
        try {
            if (executor2 != null) executor2.shutdownNow();
        } catch (Throwable ignored) {

        }
        try {
            if (executor1 != null) executor1.shutdownNow();
        } catch (Throwable ignored) {

        }
        try {
            if (executor3 != null) executor3.shutdownNow();
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void onConnectCanceled() {
        if (interruptOnCancel) {
            onInterrupt();
        }
        cleanup();
        state = 107;
        info.ۦۨۜ(state);
        updateListenerState(false);
        listener.onConnectCanceled();
    }

    @Override
    public void onConnectFailed(DownloadError failure, int state, long backoff) {
        lastBytes = 0;
        lastTime = 0;
        info.ۦۥۚ(0L);
        // Cancel is checked before pause, so a task that is both cancelled and paused is reported
        // as cancelled.
        if (task.isCanceled()) {
            onConnectCanceled();
        } else if (task.isPaused()) {
            onPaused();
        } else {
            this.state = state;
            info.ۦۨۜ(this.state);
            updateListenerState(true);
            listener.onConnectFailed(failure, this.state, backoff);
        }
    }

    @Override
    public void onConnectPaused() {
        onPaused();
    }

    @Override
    public void onConnectTorrent(String title) {
        state = 139;
        info.ۦۨۜ(state);
        listener.onConnectTorrent(title);
    }

    /**
     * Connection metadata is stored in info before the cancel check, so info holds it even when
     * the connect is then cancelled and no pool is created.
     */
    @Override
    public void onConnected(String mime, String url, String etag, long size, long lastModified, boolean resumable, String permissions, int timeout, String cookie, String contentType, ArrayList<ThreadInfo> newThreads, boolean random, String name, int type, String ffmpegParams, int threadCount, int maxThreads, String parentPath, boolean linear, double something, boolean alt, boolean secondary, boolean secured, int visibility, String file, String value, boolean enabled, String id, String tag) {
        startTime = System.currentTimeMillis();
        initialThreads = info.ۦۛ۬();
        info.ۦۦۛ(threadCount)
                .ۦۦۧ(maxThreads)
                .ۦۢ۠(linear)
                .ۦۦ۠(something)
                .ۦۤ۠(file)
                .ۦۢۦ(value)
                .ۦۦۙ(enabled)
                .ۦۤۡ(id)
                .ۦۢ۬(tag);
        info.ۦۧۥ(etag);
        info.ۦۢۜ(contentType);
        request.getInfo().ۦۧۡ(mime).ۦۢۡ(ffmpegParams);
        request.getInfo().ۦۢۤ(url);
        if (!TextUtils.isEmpty(name)) request.getInfo().ۦۧ۠(name);
        if (type == 13) request.getInfo().ۦۧۧ(type);
        if (task.isCanceled()) {
            onConnectCanceled();
            return;
        }
        if (newThreads != null) {
            for (ThreadInfo ti : newThreads) {
                ti.ۦۗۛ(info.ۦۛ۠());
            }
        }
        state = 103;
        info.ۦۨۜ(state);
        AtomicBoolean abortFlag = new AtomicBoolean(false);
        AtomicBoolean keepStateFlag = new AtomicBoolean(false);
        AtomicInteger tmpThreadCount = new AtomicInteger();
        // resolveThreads reports through the flags: abortFlag ends setup, keepStateFlag keeps the
        // existing info values and thread records, and tmpThreadCount gives the requested
        // connections.
        boolean multi = resolveThreads(lastModified, resumable, newThreads, abortFlag, keepStateFlag, tmpThreadCount, alt);
        if (abortFlag.get()) {
            // State 145 is only reported when the multi path aborts; otherwise setup ends
            // silently.
            if (multi) finishWithState(145, false, false);
            return;
        }
        if (!keepStateFlag.get()) {
            info.ۦۦۥ(secured).ۦۨۗ(visibility).ۦۧ۫(0).ۦۦۖ(0);
        }
        listener.onStarted(mime, size, info.ۦۘ۠(), resumable, request.getInfo().ۦۗۛ(), request.getInfo().ۦۘۗ(), request.getInfo().ۦۛ۟(), cookie, contentType, info.ۦۚۘ(), name, request.getInfo().ۦۛۗ(), info.ۦۚۚ(), request.getInfo().O(), info);
        state = 104;
        info.ۦۨۜ(state);
        // The cap from info applies only on the multi path. For example, tmpThreadCount 8 with a
        // cap of 4 gives 4 when multi and 8 otherwise.
        int connections = multi && tmpThreadCount.get() > info.ۦۘۙ() ? info.ۦۘۙ() : tmpThreadCount.get();
        // A live pool is reused with its existing size; the connection limits below only apply
        // when a new pool is built.
        if (threadPool == null || threadPool.isShutdown() || threadPool.isTerminated()) {
            try {
                if (info.ۦۚۛ() > 0) {
                    if (info.ۦۚۛ() < connections) {
                        connections = info.ۦۚۛ();
                    } else if (multi && subTasks.size() > 0) {
                        ThreadInfo lastThread = subTasks.get(0).getFirstThreadInfo();
                        if (lastThread != null) {
                            // If the first sub-task's thread fails checkThread, the connection
                            // count falls back to info.ۦۚۛ().
                            if (!checkThread(new AtomicInteger(-1), AppUtils.buildUrl(lastThread.ۦۗۡ(), lastThread.ۦۗ۬()), alt)) {
                                connections = info.ۦۚۛ();
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {

            }
            try {
                if (connections > AppUtils.MAX_THREADS) connections = AppUtils.MAX_THREADS;
                // With no sub-tasks this gives zero, so the ThreadPoolExecutor constructor throws
                // and the cached pool below is used instead.
                if (connections > subTasks.size()) connections = subTasks.size();
                // Core and maximum sizes are equal, so the pool stays at a fixed size and extra
                // sub-tasks wait in the unbounded queue.
                threadPool = new ThreadPoolExecutor(connections, connections, 2L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
            } catch (Throwable ignored) {
                threadPool = Executors.newCachedThreadPool();
            }
        }
        if (!keepStateFlag.get() && newThreads != null && newThreads.size() > 0) {
            manager.saveThreads(info.ۦۛ۠(), newThreads);
        }
        for (DownloadTask3 subTask : subTasks) {
            // Submission stops once the task is cancelled or finished; sub-tasks already submitted
            // keep running.
            if (cancelled.get() || finished.get()) break;
            subTask.setFuture(threadPool.submit(subTask));
        }
        // The monitor starts only after the sub-tasks have been submitted, so its first isRunning
        // check sees state 104.
        getHandlerExecutor().execute(monitorTask);
    }

    @Override
    public void onConnecting() {
        state = 102;
        info.ۦۨۜ(state);
        listener.onConnecting();

    }

    @Override
    public void onCreateFile(long size, long available) {
        state = 131;
        info.ۦۨۜ(state);
        listener.onCreateFile(size, available);
    }

    @Override
    public void onM3u8Connected(List filesA, long size, int visibility, String fileManager, int visibilityB, int priority) {
    }

    @Override
    public void onPotentialM3u8AesKey(int sequence, String uri, String method, String keyUri, String iv) {
    }

    @Override
    public void onResourcesNotFetched(int code, Set resources, boolean partial) {
    }

    @Override
    public void onResponse(String mime, int statusCode, int depth, int id, String name, String ffmpegParams, String cookie, String parentPath, String file, String urlAfterRedirect, long size, boolean localOnly, String checksum, String hash, List styles, String credentials, boolean enabled, String label, int first, int second, int third, String format, boolean flag, String mode, String extra) {
    }

    @Override
    public void pause() {
        setPaused(true);
    }

    @Override
    public void start() {
        lastBytes = 0;
        lastTime = 0;
        info.ۦۥۚ(0L);
        this.error = null;
        started = false;
        pausedFlag.set(false);
        running = false;
        done.set(false);
        checking = false;
        // Every run flag is cleared before state 101 is published, so listeners never see a
        // starting task that still carries the last run's error or done flag.
        state = 101;
        info.ۦۨۜ(state);
        listener.onStarting();
        startWork();
    }

    // Resubmits a queued thread if there is one; otherwise completes the task once all
    // threads are done, or reports the stored error.
    @Override
    public void onThreadFinished() {
        if (asyncCompletion) {
            listener.onPostProcess(info.ۦۛ۫());
        }
        try {
            if (queue.size() > 0) {
                Map.Entry entry = queue.pollEntry();
                if (entry != null) {
                    DownloadTask3 finishedTask = (DownloadTask3) entry.getValue();
                    // The copy takes the finished task's slot at the same index, so later lookups
                    // find the copy. The early return keeps completion from being checked while
                    // the copy runs.
                    int index = subTasks.indexOf(finishedTask);
                    if (index != -1) {
                        DownloadTask3 retryTask = finishedTask.copy();
                        subTasks.set(index, retryTask);
                        retryTask.setFuture(threadPool.submit(retryTask));
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            // A failure while resubmitting is kept in error and is reported by the failure branch
            // below if a retry check allows it.
            error = new DownloadError(e);
        }
        if (isAllFinished()) {
            if (asyncCompletion) {
                getExecutor().execute(() -> finishAsync());
            } else {
                Map map = info.ۦۖۜ();
                // applyKey runs only when the map holds a non-empty "key" or "iv"; otherwise the
                // download finishes without one.
                if (map != null && map.size() > 0 && (!TextUtils.isEmpty((CharSequence) map.get("key"))
                        || !TextUtils.isEmpty((CharSequence) map.get("iv")))) {
                    try {
                        applyKey(map);
                    } catch (DownloadError e) {
                        running = false;
                        checking = false;
                        // A key failure reports the error's own code and skips prepareFinish and
                        // finishDownload.
                        state = e.getCode();
                        info.ۦۨۜ(state);
                        updateListenerState(true);
                        listener.onFailed(e, state, 0);
                        return;
                    }
                } else {
                    applyWithoutKey();
                }
                prepareFinish();
                finishDownload(true);
            }
        } else if (checkRetry(0) && error != null) {
            running = false;
            checking = false;
            // State 108 is used only when the two sources differ and the error code is not a known
            // one; otherwise the error's code is reported as is.
            state = !AppUtils.isSameSource(info.ۦۛۢ(), info.ۦۙ۠()) && !AppUtils.isKnownErrorCode(error.getCode()) ? 108
                    : error.getCode();
            info.ۦۨۜ(state);
            updateListenerState(true);
            listener.onFailed(new DownloadError(error), state, 0);
            // Clearing error stops a later thread finish from reporting the same failure again.
            error = null;
        }
    }

    public volatile int state;
    public boolean running = false;
    public final TreeMap threadInfos = new TreeMap<>();
    public volatile long lastTime = 0;
    public volatile long lastBytes = 0;
    public boolean interruptOnCancel = false;
    public final Map pendingThreads = new TreeMap<>();
    public final AtomicBoolean pausedFlag = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final Object lock = new Object();
    public boolean processing = false;
    public boolean asyncCompletion = false;
    public long startTime = 0L;
    public int initialThreads = 0;
    public boolean checking = false;
    public final AtomicBoolean done = new AtomicBoolean(false);
    // Every ten seconds, saves pending thread progress and processes the queue while the task runs.
    public final Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    if (!isRunning() || finished.get() || cancelled.get() || stopped.get())
                        return;
                } catch (Throwable ignored) {
                    return;
                }
                try {
                    try {
                        synchronized (lock) {
                            try {
                                // notifyAll from cancel ends this wait early; otherwise a pass
                                // happens every ten seconds.
                                lock.wait(10000);
                            } catch (Exception ignored) {
                            }
                        }

                        if (cancelled.get() || stopped.get()) return;
                        Map map = new HashMap<>();
                        // Pending entries are copied and cleared under their own lock and saved
                        // outside it, so threads adding progress are not blocked while
                        // updateThreads runs.
                        synchronized (pendingThreads) {
                            if (pendingThreads.size() > 0) {
                                map.putAll(pendingThreads);
                                pendingThreads.clear();
                            }
                        }
                        if (map.size() > 0) {
                            manager.updateThreads(info.ۦۛ۠(), map);
                        }
                        processQueue();
                    } catch (Throwable ignored) {
                    }
                } catch (Throwable ignore) {
                    return;
                }

            }
        }
    };
    public boolean started = false;


    /**
     * Synchronized so that reading and updating the lastBytes and lastTime window happen as one
     * step. The first call only starts the window and returns 0.
     */
    @Override
    public synchronized int getWaitTime(int maxWaitTime) {
        if (lastTime == 0) {
            lastTime = System.currentTimeMillis();
            return 0;
        } else {
            int i = info.ۦۗۚ();
            // With lastBytes 4096, info.ۦۗ۟() 1024 and i 2 this is 4096 - 1024 + 1024 = 4096.
            long currentBandwidth = DownloadTaskImpl.this.lastBytes - info.ۦۗ۟() + i * 512L;
            long now = System.currentTimeMillis();
            long div = (now - DownloadTaskImpl.this.lastTime);
            // After 500 ms or more the window moves forward and the full maxWaitTime is scaled.
            // Inside the window the value is capped at maxWaitTime: with the 4096 above and
            // maxWaitTime 2000, the result is 2000 / calcFactor(2).
            if (div >= 500) {
                lastBytes = info.ۦۗ۟();
                lastTime = now;
                return (int) (maxWaitTime / calcFactor(i));
            } else {
                if (currentBandwidth > maxWaitTime) {
                    return (int) (maxWaitTime / calcFactor(i));
                } else {
                    return (int) (currentBandwidth / calcFactor(i));
                }
            }

        }
    }
}
