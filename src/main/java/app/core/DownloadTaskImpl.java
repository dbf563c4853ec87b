package app.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One object serves as the control handed out for the download, as the listener of the connect
 * request and as the listener of every part, so all of their callbacks read and write the same
 * fields below.
 */
public class DownloadTaskImpl implements DownloadControl, DownloadTask4.DownloadListener2, DownloadTask3.Listener {


    public final DownloadRequest request;
    /**
     * Held weakly so the task does not keep the passed context alive; getContext falls back to the
     * application context once it has been collected.
     */
    public final WeakReference<Context> contextRef;
    public final DownloadEventListener listener;
    public final DownloadManager2 manager;
    public final String key;
    /**
     * Receives onTaskFinished(key, this) from updateStatus and from finish, which is how the owner
     * learns that an attempt or the whole download has ended.
     */
    public final DownloadControl.TaskListener taskListener;

    /**
     * The connect request of the current attempt, replaced by each startRunnable. cancel, cleanup
     * and setPaused forward to it, and onConnectFailed and onConnected ask it whether a cancel or
     * a pause arrived in the meantime.
     */
    public DownloadTask4 task;
    /**
     * Each executor is created lazily by its getter and created again once shut down. executor1 is
     * the serial one (getSerialExecutor) for start, stream joining and processTask, executor2
     * (getSecondarySerialExecutor) runs monitorTask, and executor3 (getCachedExecutor) runs
     * connect requests; kill shuts all of them down.
     */
    public ExecutorService executor1;
    public ExecutorService executor3;
    public ExecutorService executor2;
    /**
     * Runs the part tasks. onConnected builds it with a fixed size only when none is alive, and
     * onComplete and onError resubmit retried parts to it.
     */
    public ExecutorService threadPool;
    /**
     * The part tasks of the current attempt, in the order of the stored or new parts.
     * resolveThreads clears and refills it and skips parts that are already complete; onComplete
     * replaces entries at their index when it retries a part.
     */
    public final List<DownloadTask3> subTasks;
    public final DownloadInfo info;
    /**
     * Parts waiting to be resubmitted, keyed by part index. onError adds them, onComplete takes
     * one per call and resubmits a copy, and clearTasks empties it on cancel.
     */
    public final TaskQueue queue = new TaskQueue();
    public final Map pendingMap = new HashMap<>();
    /**
     * The error kept for a later report. onComplete reports it once no part can restart,
     * finishWithState wraps its message, and both clear it afterwards.
     */
    public DownloadError error;
    /**
     * Only stores its arguments and seeds the run fields through reset; nothing runs until start
     * or startDownload is called.
     */
    public DownloadTaskImpl(Context context, DownloadRequest request,
                            DownloadEventListener listener, DownloadManager2 manager,
                            String key, DownloadControl.TaskListener taskListener) {
        this.request = request;
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.manager = manager;
        this.key = key;
        this.taskListener = taskListener;
        this.subTasks = new LinkedList<>();
        this.info = request.getInfo();
        reset();
    }

    /**
     * These static accessors return the given instance's shared flags, maps, record and lock; the
     * fields are public as well, so the accessors add no guarding of their own.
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
     * Clears the speed sample and the run flags and reloads threadInfos from the record's chunk
     * progress, so a task created for a resumed download starts with the stored per-chunk map; a
     * null or empty progress leaves the map empty.
     */
    private void reset() {
        lastBytes = 0;
        lastTime = 0;
        info.setLastDownloadedBytes(0L);
        threadInfos.clear();
        if (info.getChunkProgress() != null && info.getChunkProgress().size() > 0) {
            threadInfos.putAll(info.getChunkProgress());
        }
        error = null;
        started = false;
        pausedFlag.set(false);
        running = false;
        checking = false;
        done.set(false);
    }

    /**
     * Uses the context passed at construction while it is still reachable, else the application
     * context from AppUtils.
     */
    private Context getContext() {
        if (contextRef.get() == null) {
            return AppUtils.getAppContext();
        } else {
            return contextRef.get();
        }
    }

    /**
     * Filter for listFiles: accepts an entry whose path starts with prefix and whose size is above
     * zero, so an empty file never matches. isFilledWithPrefix and isNonEmptyWithPrefix below
     * apply exactly the same test.
     */
    public static boolean hasDataWithPrefix(String prefix, SmartFile entry) {
        return entry.getPath().startsWith(prefix) && entry.getSize(false) > 0L;
    }

    public static boolean isFilledWithPrefix(String prefix, SmartFile entry) {
        return entry.getPath().startsWith(prefix) && entry.getSize(false) > 0L;
    }

    /**
     * Same test, but an entry whose path equals excluded is rejected; findMatchingFile uses it to
     * pass over the name.mp4 file beside the file it searches for.
     */
    public static boolean hasDataWithPrefixExcept(String prefix, String excluded, SmartFile entry) {
        return entry.getPath().startsWith(prefix) && !entry.getPath().equals(excluded) && entry.getSize(false) > 0L;
    }

    public static boolean isNonEmptyWithPrefix(String prefix, SmartFile entry) {
        return entry.getPath().startsWith(prefix) && entry.getSize(false) > 0L;
    }

    /**
     * True only after finishDownload has run; reset, start and cancel set it back to false.
     */
    @Override
    public boolean isDone() {
        return done.get();
    }
    /**
     * In the states set by the later stages (for example 149 by mergeTracks, 144 by
     * downloadThreads, 152 by convert, 153 by transfer, 158 by moveCompleted, 170 by decryptFile),
     * cancel returns at once, so a running merge, conversion, copy, move or decryption is not
     * stopped through this method.
     */
    @Override
    public void cancel(boolean interrupt) {
        if (state == 149 || state == 150 ||
                state == 144 || state == 152
                || state == 151 || state == 153 ||
                state == 160 || state == 158
                || state == 170) return;
        // The flag is set before the lock is woken, so the monitor, released from its ten-second
        // wait, sees it and returns without saving progress.
        cancelled.set(true);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception ignored) {
        }
        // Read later by onConnectCanceled and onCancel, which then cancel every part before
        // reporting.
        this.interruptOnCancel = interrupt;
        lastBytes = 0;
        lastTime = 0;
        info.setLastDownloadedBytes(0L);
        this.error = null;
        started = false;
        pausedFlag.set(false);
        done.set(false);
        running = false;
        checking = false;
        // The connect request and every part are cancelled. The parts report back through
        // onCancel, which reports the download once no part is active any more.
        if (task != null) {
            task.cancel();
        }
        for (DownloadTask3 task : subTasks) {
            task.cancel();
        }
        // In 104, set once the parts are submitted, and in 131, set by onCreateFile, no report is
        // made here. In any other state notifyStateChanged reports the cancel, except in 101 to
        // 103, where it returns and leaves the report to the connect request.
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
    /**
     * True in 101 to 104 and 131 and in the listed later-stage states (144, 149 to 153, 158, 160).
     * 105, 106 and 107, set on finish, pause and cancel, are not among them, so the monitor loop
     * ends once one of those is set.
     */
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
     * Stops every part, last one first, then shuts down all four executors with shutdownNow, which
     * also interrupts their running threads. Each step has its own catch, so a pool that was never
     * created or a part that fails to stop does not keep the later steps from running.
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
        // A pause that setPaused has reported cancels the connect in its cleanup; it stays paused.
        if (state == 106) return;
        // A cancel made with interrupt set also cancels the parts before cleanup does it again.
        // Then the state becomes 107 and the record is saved through updateListenerState before
        // the listener hears of it.
        if (interruptOnCancel) {
            onInterrupt();
        }
        cleanup();
        state = 107;
        info.setStatus(state);
        updateListenerState(false);
        listener.onConnectCanceled();
    }

    /**
     * Called by the connect request when it fails. The speed sample is reset first. A cancel or
     * pause seen on the request wins over the failure and is reported instead; otherwise the
     * request's state becomes this task's state, the record and part progress are saved, and the
     * listener gets the failure with the backoff passed on unchanged.
     */
    @Override
    public void onConnectFailed(DownloadError failure, int state, long backoff) {
        lastBytes = 0;
        lastTime = 0;
        info.setLastDownloadedBytes(0L);
        if (task.isCanceled()) {
            onConnectCanceled();
        } else if (task.isPaused()) {
            onPaused();
        } else {
            this.state = state;
            info.setStatus(this.state);
            updateListenerState(true);
            listener.onConnectFailed(failure, this.state, backoff);
        }
    }

    /**
     * A pause noticed by the connect request is handled like any other pause: cleanup, state 106,
     * save, report.
     */
    @Override
    public void onConnectPaused() {
        onPaused();
    }

    /**
     * Only records state 139 and passes the title on; no part is started here.
     */
    @Override
    public void onConnectTorrent(String title) {
        state = 139;
        info.setStatus(state);
        listener.onConnectTorrent(title);
    }

    /**
     * Called once the connect request has the server's answer. It stores the answer in the record,
     * picks the parts with resolveThreads, sizes the pool, saves fresh parts, submits one task per
     * part and starts the monitor. A cancel or pause noticed by the request, or a failed setup,
     * ends it early.
     */
    @Override
    public void onConnected(String mime, String url, String etag, long lastModified, long size, boolean resumable, String permissions, int timeout, String cookie, String contentType, ArrayList<ThreadInfo> newThreads, boolean random, String name, int type, String ffmpegParams, int threadCount, int maxThreads, String parentPath, boolean linear, double something, boolean alt, boolean secondary, boolean secured, int visibility, String file, String value, boolean enabled, String id, String tag) {
        // startTime and initialThreads record the moment of connection and the record's downloaded
        // segment count at that time.
        startTime = System.currentTimeMillis();
        initialThreads = info.getDownloadedSegments();
        // The answer's values go into the record through the setters they are paired with here,
        // and this happens before any cancel check, so a cancelled connect still leaves them
        // stored.
        info.setLinkType(threadCount)
                .setSpecialType(maxThreads)
                .setConversionNeeded(linear)
                .setDuration(something)
                .setIdentifier(file)
                .setHeaders(value)
                .setM3u8KeyReq(enabled)
                .setOriginalUrl(id)
                .setParams(tag);
        info.setUserAgent(etag);
        info.setContentEncoding(contentType);
        request.getInfo().setUrl(mime).setCookies(ffmpegParams);
        request.getInfo().setAudioUri(url);
        // The referer is replaced only by a non-empty name, and setUseReferer is called only when
        // type equals 13.
        if (!TextUtils.isEmpty(name)) request.getInfo().setReferer(name);
        if (type == 13) request.getInfo().setUseReferer(type);
        if (task.isCanceled()) {
            onConnectCanceled();
            return;
        }
        // a pause after the connect's last check, which setPaused left to it (no part runs yet)
        if (task.isPaused()) {
            onPaused();
            return;
        }
        // New parts take the record's key as their name, which ties them to this download when
        // they are saved.
        if (newThreads != null) {
            for (ThreadInfo ti : newThreads) {
                ti.setName(info.getKey());
            }
        }
        state = 103;
        info.setStatus(state);
        // Out-parameters of resolveThreads: abortFlag is set when preparing the parts failed,
        // keepStateFlag when stored parts are resumed, and tmpThreadCount receives the part count,
        // at least 1.
        AtomicBoolean abortFlag = new AtomicBoolean(false);
        AtomicBoolean keepStateFlag = new AtomicBoolean(false);
        AtomicInteger tmpThreadCount = new AtomicInteger();
        boolean multi = resolveThreads(lastModified, resumable, newThreads, abortFlag, keepStateFlag, tmpThreadCount, alt);
        if (abortFlag.get()) {
            // State 145 is reported whenever setup aborts, on the multi and single paths alike.
            finishWithState(145, false, false);
            return;
        }
        // A fresh start takes the new split flag and segment total and clears the segment
        // counters; a resume keeps the stored ones.
        if (!keepStateFlag.get()) {
            info.setSplitType(secured).setTotalSegments(visibility).setSegmentProgress(0).setDownloadedSegments(0);
        }
        listener.onDownloadStarted(mime, size, info.getTotalSize(), resumable, request.getInfo().getDirectory(), request.getInfo().getFileName(), request.getInfo().getCategory(), cookie, contentType, info.getThreadCount(), name, request.getInfo().getUseReferer(), info.getLinkType(), request.getInfo().getCookies(), info);
        state = 104;
        info.setStatus(state);
        // Example: 8 parts with getM3u8ThreadNum 4 give 4 connections when multi is true; a single
        // part gives 1 whatever the limit is.
        int connections = multi && tmpThreadCount.get() > info.getM3u8ThreadNum() ? info.getM3u8ThreadNum() : tmpThreadCount.get();
        // The pool is built only when none is alive. Otherwise the pool of an earlier attempt,
        // with its earlier size, runs the new parts.
        if (threadPool == null || threadPool.isShutdown() || threadPool.isTerminated()) {
            try {
                // A positive default thread count caps the connections: a default of 2 with 4
                // connections gives 2. A failure in this block is ignored, and the count stays as
                // far as it got.
                if (info.getDefaultThreadCount() > 0) {
                    if (info.getDefaultThreadCount() < connections) {
                        connections = info.getDefaultThreadCount();
                    } else if (multi && subTasks.size() > 0) {
                        ThreadInfo lastThread = subTasks.get(0).getFirstThreadInfo();
                        if (lastThread != null) {
                            // If the first sub-task's thread fails checkThread, the connection
                            // count falls back to info.getDefaultThreadCount().
                            if (!checkThread(new AtomicInteger(-1), AppUtils.buildUrl(lastThread.getResolvedUrl(), lastThread.getUrl()), alt)) {
                                connections = info.getDefaultThreadCount();
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {

            }
            // The count is then capped by AppUtils.MAX_THREADS and by the number of part tasks, so
            // 6 connections for 3 unfinished parts give 3. With no part left the count becomes 0,
            // ThreadPoolExecutor rejects a maximum of 0 with IllegalArgumentException, and the
            // cached pool is used instead.
            try {
                if (connections > AppUtils.MAX_THREADS) connections = AppUtils.MAX_THREADS;
                if (connections > subTasks.size()) connections = subTasks.size();
                // Core and maximum size are equal and the queue is unbounded, so parts beyond the
                // pool size wait in the queue until a thread is free.
                threadPool = new ThreadPoolExecutor(connections, connections, 2L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
            } catch (Throwable ignored) {
                threadPool = Executors.newCachedThreadPool();
            }
        }
        if (!keepStateFlag.get() && newThreads != null && newThreads.size() > 0) {
            // A fresh start (e.g. a server without ranges after a pause) drops the parts stored before.
            manager.deleteThreads(info.getKey());
            manager.replaceThreads(info.getKey(), newThreads);
        }
        // Submitting stops as soon as a cancel or the end of the download has been flagged. Each
        // part is handed its own future.
        for (DownloadTask3 subTask : subTasks) {
            if (cancelled.get() || finished.get()) break;
            subTask.setFuture(threadPool.submit(subTask));
        }
        // Every part was already complete (a resume after the last byte): finish now.
        if (subTasks.isEmpty()) {
            onComplete();
            return;
        }
        // The monitor runs on the single-thread secondary executor, so a new loop starts only
        // after an earlier one has returned.
        getSecondarySerialExecutor().execute(monitorTask);
    }

    /**
     * Called when the connect request begins; it only records 102 and tells the listener.
     */
    @Override
    public void onConnecting() {
        state = 102;
        info.setStatus(state);
        listener.onConnecting();

    }

    /**
     * Records 131 and passes size and available on to the listener.
     */
    @Override
    public void onCreateFile(long size, long available) {
        state = 131;
        info.setStatus(state);
        listener.onCreateFile(size, available);
    }

    /**
     * These connect callbacks are accepted and ignored by this class.
     */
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

    /**
     * Goes through setPaused(true). The report comes from the parts, or from setPaused itself when
     * no part is active in 104 or 131.
     */
    @Override
    public void pause() {
        setPaused(true);
    }

    /**
     * Resets the run fields as reset does, but without reloading threadInfos. It then sets 101,
     * tells the listener, builds the connect request on the calling thread and posts it to the
     * cached executor; everything after that arrives through the connect callbacks.
     */
    @Override
    public void start() {
        lastBytes = 0;
        lastTime = 0;
        info.setLastDownloadedBytes(0L);
        this.error = null;
        started = false;
        pausedFlag.set(false);
        running = false;
        done.set(false);
        checking = false;
        state = 101;
        info.setStatus(state);
        listener.onStart();
        startRunnable();
    }

    // Resubmits a queued thread if there is one; otherwise completes the task once all
    // threads are done, or reports the stored error.
    @Override
    public void onComplete() {
        // For a stream each call passes the count of finished segments, so the listener sees it
        // grow as segments complete.
        if (asyncCompletion) {
            listener.onPieces(info.getDownloadedSegments());
        }
        try {
            // A part waiting in the queue is replaced at its index by a copy, and the copy is
            // submitted; the return leaves completion to the call made when that copy ends. A
            // queued part that is no longer in subTasks is dropped, and the checks below go on.
            if (queue.size() > 0) {
                Map.Entry entry = queue.pollEntry();
                if (entry != null) {
                    DownloadTask3 finishedTask = (DownloadTask3) entry.getValue();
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
            // A failure while resubmitting becomes the stored error, which is reported below once
            // no part is active.
            error = new DownloadError(e);
        }
        // All parts have finished. A stream is joined on the serial executor through runDownload,
        // so the joining does not run on the thread of the part that finished last. Any other
        // download is decrypted when the record holds a key or an IV, else decoded when it is
        // compressed, and is then completed, moved and finished here.
        if (isAllFinished()) {
            if (asyncCompletion) {
                getSerialExecutor().execute(() -> runDownload());
            } else {
                Map map = info.getParamsMap();
                if (map != null && map.size() > 0 && (!TextUtils.isEmpty((CharSequence) map.get("key"))
                        || !TextUtils.isEmpty((CharSequence) map.get("iv")))) {
                    try {
                        applyKey(map);
                    } catch (DownloadError e) {
                        // A failed decryption ends the download with its code as the state; the
                        // file is neither moved nor marked finished.
                        running = false;
                        checking = false;
                        state = e.getCode();
                        info.setStatus(state);
                        updateListenerState(true);
                        listener.onDownloadError(e, state, 0);
                        return;
                    }
                } else {
                    applyWithoutKey();
                }
                prepareFinish();
                moveCompleted();
                finishDownload(true);
            }
        } else if (checkRetry(0) && error != null) {
            // Not every part has finished. canRestart(0) is true once no part is active, so the
            // stored error is reported only by the call made after the last active part stopped;
            // earlier calls do nothing here.
            running = false;
            checking = false;
            // The state is 108 when the URL differs from the referer and AppUtils does not know
            // the error code; otherwise it is the error's own code.
            state = !AppUtils.isSameUrl(info.getUrl(), info.getReferer()) && !AppUtils.isKnownErrorCode(error.getCode()) ? 108
                    : error.getCode();
            info.setStatus(state);
            updateListenerState(true);
            listener.onDownloadError(new DownloadError(error), state, 0);
            error = null;
        }
    }

    /**
     * Volatile because connect callbacks, part threads, the monitor and the executors all read and
     * write it.
     */
    public volatile int state;
    public boolean running = false;
    /**
     * Seeded by reset from the record's chunk progress.
     */
    public final TreeMap threadInfos = new TreeMap<>();
    /**
     * The sample getWaitTime compares against; a time of zero means no sample has been taken yet,
     * and every reset path clears both values.
     */
    public volatile long lastTime = 0;
    public volatile long lastBytes = 0;
    public boolean interruptOnCancel = false;
    /**
     * Part id to completed bytes, filled by onProgress and drained by the monitor and
     * updateStatus. Every access holds this map's own lock, because a TreeMap is not thread-safe.
     */
    public final Map pendingThreads = new TreeMap<>();
    public final AtomicBoolean pausedFlag = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Set by onError for code 157 and by updateStatus; once it is set, onError ignores further
     * errors and the monitor returns.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * The monitor waits on it for up to ten seconds; cancel, onUpdate, updateStatus and
     * finishDownload wake it early with notifyAll.
     */
    public final Object lock = new Object();
    public boolean processing = false;
    /**
     * Set by resolveThreads for streams; it makes onComplete pass segment counts and join the
     * segments through runDownload.
     */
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
                    // Each pass checks the exit conditions first, so a finished, cancelled,
                    // stopped or no longer running download ends the loop before it waits again.
                    if (!isRunning() || finished.get() || cancelled.get() || stopped.get())
                        return;
                } catch (Throwable ignored) {
                    return;
                }
                try {
                    try {
                        synchronized (lock) {
                            try {
                                // The wait returns after ten seconds, or as soon as another thread
                                // calls notifyAll on the lock.
                                lock.wait(10000);
                            } catch (Exception ignored) {
                            }
                        }

                        // Checked again after waking, so a cancel or stop that woke the loop
                        // writes no progress.
                        if (cancelled.get() || stopped.get()) return;
                        // The entries are copied and the map cleared under its lock, while the
                        // database write runs outside it, so onProgress is not held up by the
                        // save.
                        Map map = new HashMap<>();
                        synchronized (pendingThreads) {
                            if (pendingThreads.size() > 0) {
                                map.putAll(pendingThreads);
                                pendingThreads.clear();
                            }
                        }
                        if (map.size() > 0) {
                            manager.updateThreadsFinished(info.getKey(), map);
                        }
                        // processQueue calls onComplete when no part is active but a retry or an
                        // error is waiting; a failed save or queue step is swallowed and the loop
                        // goes on.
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
     * Returns a wait per connection from the bytes seen since the last sample. The first call only
     * takes the time and returns 0. Once 500 ms or more have passed, a new sample is taken and
     * maxWaitTime divided by calcFactor is returned: 1000 with 2 connections gives 500. Before
     * that, the smaller of the computed value and maxWaitTime is divided the same way, so a value
     * of 800 with maxWaitTime 1000 and 2 connections gives 400.
     */
    public synchronized int getWaitTime(int maxWaitTime) {
        if (lastTime == 0) {
            lastTime = System.currentTimeMillis();
            return 0;
        } else {
            int i = info.getThreadCount();
            // With lastBytes 4096, info.getLastDownloadedBytes() 1024 and i 2 this is 4096 - 1024 + 1024 = 4096.
            long currentBandwidth = DownloadTaskImpl.this.lastBytes - info.getLastDownloadedBytes() + i * 512L;
            long now = System.currentTimeMillis();
            long div = (now - DownloadTaskImpl.this.lastTime);
            if (div >= 500) {
                lastBytes = info.getLastDownloadedBytes();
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


    // ---- from DownloadTaskImpl.2.java ----

    public final Map<Integer, Long> lengths = new HashMap<>();
    /**
     * Set when a part receives HTTP 416; onError may then fall back to one connection without
     * ranges.
     */
    public boolean rangeUnsatisfiable = false;
    /**
     * Latched by the first recoverable error so that only this error changes the state and is
     * reported; onPause and onCancel clear it.
     */
    public boolean retrying = false;
    /**
     * Part id to its completed fraction from 0 to 1. It is kept only while the record knows its
     * total size and is handed to the listener with each progress report.
     */
    public final TreeMap<Integer, Float> progressByIndex = new TreeMap<>();
    public final Map<Integer, Long> bytesByIndex = new TreeMap<>();
    /**
     * When either of these is true, getLengthBefore returns 0 and isPreviousDone returns true for
     * every index.
     */
    public boolean rangeUnknown = false;
    public boolean singleStream = false;
    /**
     * Start time and segment count of the window from which onProgress estimates a stream's
     * remaining time; startRunnable resets the start to zero.
     */
    public long speedWindowStart = 0L;
    public int speedWindowCount = 0;
    public boolean resumed = false;
    public final AtomicBoolean progressReported = new AtomicBoolean(false);

    /**
     * Checked wrapper that carries any throwable as its cause.
     */
    public static class WrappedException extends Exception {
        public WrappedException(Throwable e) {
            super(e);
        }
    }

    /**
     * Sums the known lengths of every segment with a lower index, taking both the recorded lengths
     * and the live subTasks, and skipping lengths of zero or less. For example, recorded {0:100,
     * 1:200} plus a live segment 2 of length 50 gives 350 for index 3. It is 0 when there is a
     * single stream or the range is unknown.
     */
    @Override
    public long getLengthBefore(int index) {
        if (!this.singleStream && !this.rangeUnknown) {
            long acc = 0L;
            for (Map.Entry<Integer, Long> e : this.lengths.entrySet()) {
                if (e.getKey().intValue() < index && e.getValue() > 0L) {
                    acc += e.getValue();
                }
            }
            for (DownloadTask3 t : this.subTasks) {
                if (t.getIndex() < index && t.getLength() > 0L) {
                    acc += t.getLength();
                }
            }
            return acc;
        }
        return 0L;
    }

    @Override
    public boolean isSegmented() {
        return this.info.isStreaming();
    }

    /**
     * Called by a part when it fails, with that part (or null) and the code that becomes the state
     * for a recoverable error.
     */
    @Override
    public void onError(DownloadError error, int errorCode, DownloadTask3 task) {
        // After a stop, by code 157 or by updateStatus, every further error is ignored, so the
        // first one decides.
        if (this.stopped.get()) {
            return;
        }
        // HTTP 416 is remembered for the fallback to one connection below and for the errors that
        // follow.
        if (error.getHttpCode() == 416) {
            this.rangeUnsatisfiable = true;
        }
        // On a stop request or a fatal error, abort every segment, last one first.
        try {
            if (errorCode == 157 || AppUtils.isFatalCode(error.getErrorCode())) {
                for (int i = this.subTasks.size() - 1; i >= 0; i--) {
                    try {
                        this.subTasks.get(i).abort();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // Code 157 is stored, the download is marked stopped and the parts are cancelled. The
        // report comes later from onPause, which sees stopped and reports 157 with this error.
        if (errorCode == 157) {
            this.error = error;
            this.stopped.set(true);
            interruptSegments(false);
            return;
        }
        // Only the first recoverable error changes the state and notifies the listener. Later
        // ones, while retrying is set, fall through and only update error.
        boolean recoverable = shouldRetry(error.getErrorCode());
        // shouldRetry is true only for 128, 148 and 157, and 157 has already returned above, so
        // only 128 and 148 take this branch. updateStatus sets stopped, so any error after this
        // one returns at the first check.
        if (recoverable && !this.retrying) {
            this.retrying = true;
            this.state = errorCode;
            this.info.setStatus(this.state);
            // A multi-part, non-stream download that got 416 before it knew its size or saved a
            // byte is switched to one connection without ranges, and its stored parts are deleted,
            // so the next start asks for the whole file.
            if (!this.info.isStreaming() && this.subTasks.size() > 1 && this.rangeUnsatisfiable
                    && !this.info.hasTotalSize() && this.info.getDownloadedBytes() <= 0L) {
                this.info.resetProgress(false, false);
                this.info.setThreadCount(1, false).setRangeSupported(false).setSupportsParallel(false).setUseDbResume(true);
                this.listener.onFlagChanged(1, false);
                this.manager.deleteThreads(this.info.getKey());
            }
            updateStatus(true);
            this.listener.onDownloadError(error, errorCode, 0);
        } else if (!recoverable && task != null && error.getHttpCode() != 416 && error.getHttpCode() != 429
                && error.getHttpCode() != 509 && AppUtils.isRetryable(error.getErrorCode())
                && !AppUtils.isFileValid(this.info.getUrl(), this.info.getReferer(), this.info.getRefererOrig())
                && !AppUtils.isSameUrl(this.info.getUrl(), this.info.getReferer())
                && this.info.isNetworkAllowed(getContext()) && !this.singleStream) {
            // Retry the failed segment now, or queue it for later.
            if (task.canRetry()) {
                // A failure of a known part is retried only if it is not 416, 429 or 509, AppUtils
                // calls it retryable, isFileValid and isSameUrl both return false, the network is
                // allowed and the download is not a single stream. The delay is at least three
                // seconds: 1000 ms becomes 3000, while 5000 stays 5000. If the submit throws, for
                // example because the pool is shut down, the part goes into the queue, from which
                // onComplete later resubmits a copy.
                try {
                    task.withPriority(Math.max(task.getRetryDelay(), 3000));
                    this.queue.addTask(task.getIndex());
                    task.setFuture(this.threadPool.submit(task));
                } catch (Throwable th) {
                    if (!this.queue.contains(task.getIndex())) {
                        this.queue.put(task.getIndex(), task);
                    }
                }
            } else if (!this.queue.contains(task.getIndex())) {
                this.queue.put(task.getIndex(), task);
            }
        } else if (this.error == null || !AppUtils.isFatalCode(error.getErrorCode())) {
            // Otherwise the error is only stored. A non-fatal error always replaces the stored
            // one, while a fatal one is kept only when no error is stored yet.
            this.error = error;
        }
    }

    /**
     * Called by the parts with their progress. Because it is synchronized, parts update the maps
     * and the speed sample one at a time.
     */
    @Override
    public synchronized void onProgress(int id, long completed, long total, long downloaded, long totalSize, long delta) {
        this.progressReported.set(true);
        if (this.info.getTotalSize() > 0L) {
            // The fraction is completed over total, 1.0 once completed reaches total, and 0 when
            // total is unknown: 50 of 200 gives 0.25.
            float p = total > 0L ? completed >= total ? 1.0f : (float) ((double) completed / total) : 0.0f;
            this.progressByIndex.put(id, p);
        }
        long now = System.currentTimeMillis();
        updateSpeed(now);
        // For a single stream the remaining time is estimated from segments. With 10 done when the
        // window opened, 30 done now after 20000 ms and 100 in total, 20 segments took 20000 ms
        // and 70 are left, so the estimate is 70 * 20000 / 20 = 70000 ms. It stays -1 until at
        // least one segment has completed inside the window.
        if (this.singleStream) {
            if (this.info.getTotalSegments() > 0) {
                if (this.speedWindowStart == 0L) {
                    this.speedWindowStart = now;
                    this.speedWindowCount = this.info.getDownloadedSegments();
                    this.info.setEstimatedRemaining(-1L);
                } else {
                    int cur = this.info.getDownloadedSegments();
                    int delta2 = cur - this.speedWindowCount;
                    int remaining = this.info.getTotalSegments() - cur;
                    long elapsed = now - this.speedWindowStart;
                    if (delta2 > 0 && elapsed > 0L) {
                        this.info.setEstimatedRemaining(remaining * elapsed / delta2);
                    } else {
                        this.info.setEstimatedRemaining(-1L);
                    }
                }
            } else {
                this.info.setEstimatedRemaining(-1L);
            }
        }
        DownloadInfo info = this.info;
        // The running total that getWaitTime samples grows by each report's delta.
        info.setLastDownloadedBytes(info.getLastDownloadedBytes() + delta);
        this.bytesByIndex.put(id, completed);
        // The monitor saves these to the parts' records every ten seconds.
        synchronized (this.pendingThreads) {
            this.pendingThreads.put(id, completed);
        }
        this.listener.onDetailedProgress(downloaded, totalSize, this.progressByIndex, delta, this.info.getElapsedTime(), this.info.getEstimatedRemaining());
    }

    public synchronized RandomAccessWriter openOutput(String dir, String name, long totalLength) throws DownloadError, IOException {
        // The directory must exist before the writer opens. The file is then sized to the full
        // length so subTasks can write at their own offsets.
        new SmartFile(dir).mkdirs();
        RandomAccessWriter fileOutputWriter = new SmartFile(dir, name).openRandomAccess(getContext(), true);
        fileOutputWriter.setLength(totalLength);
        return fileOutputWriter;
    }

    /**
     * The record's speed, sampled again when a second or more has passed since the last sample.
     */
    public long getSpeed() {
        return updateSpeed(System.currentTimeMillis());
    }

    /**
     * True when the part before index has a known length, taken from lengths first and else from
     * the first live part with that index; false when neither source knows it. Index 0, a single
     * stream and an unknown range always give true.
     */
    public boolean isPreviousDone(int index) {
        if (!this.singleStream && !this.rangeUnknown && index != 0) {
            int previous = index - 1;
            Long prev = this.lengths.get(previous);
            if (prev != null && prev > 0L) {
                return true;
            }
            for (DownloadTask3 t : this.subTasks) {
                if (t.getIndex() == previous) {
                    return t.getLength() > 0L;
                }
            }
            return false;
        }
        return true;
    }


    /**
     * Resumes every part; the connect request is not touched.
     */
    @Override
    public void resume() {
        for (DownloadTask3 t : this.subTasks) {
            t.resume();
        }
    }

    /**
     * Cancels only the parts, without the flags, state and report of cancel(boolean).
     */
    public void cancel() {
        for (DownloadTask3 t : this.subTasks) {
            t.cancel();
        }
    }

    /**
     * Called by the parts when they stop. It acts only while isRunning is true, so once one call
     * has set 157 or 106, which isRunning does not list, the later calls do nothing.
     */
    @Override
    public void onPause() {
        if (isRunning()) {
            if (this.stopped.get()) {
                this.retrying = false;
                this.resumed = false;
                this.state = 157;
                this.info.setStatus(this.state);
                // After a stop with more than four parts, a default thread count above four is
                // lowered to four for the next start: 8 becomes 4.
                if (this.subTasks.size() > 4 && this.info.getDefaultThreadCount() > 4) {
                    this.info.setDefaultThreadCount(4);
                }
                updateStatus(true);
                // The stored error is wrapped when there is one; otherwise a 157 error carrying
                // the download-failed string is reported.
                this.listener.onDownloadError(this.error != null ? new DownloadException(this.error)
                        : new DownloadException(157, getContext().getString(R.string.error_download_failed)), this.state, 0);
            } else {
                this.retrying = false;
                this.resumed = false;
                this.state = 106;
                this.info.setStatus(this.state);
                updateStatus(true);
                this.listener.onPause();
            }
        }
    }

    /**
     * Called by each part when it is cancelled; only the call made once no part is active any more
     * reports the download as cancelled.
     */
    @Override
    public void onCancel() {
        if (canStop()) {
            this.retrying = false;
            this.resumed = false;
            // Running subTasks are interrupted before the task list is cleared, so none keeps writing
            // after the stopped state is set.
            if (this.interruptOnCancel) {
                interruptTasks();
            }
            // Emptying the queue keeps onComplete from resubmitting a waiting part after the
            // cancel.
            clearTasks();
            this.state = 107;
            this.info.setStatus(this.state);
            updateStatus(false);
            this.listener.onCancel();
        }
    }

    /**
     * Runs start on the serial executor instead of on the caller's thread, after any work queued
     * there earlier.
     */
    @Override
    public void startDownload() {
        getSerialExecutor().execute(() -> start());
    }

    /**
     * Decrypts the finished file into a new file named by AppUtils.getFileName, reports percent
     * progress and points the record at the new file. The stored file is decompressed first when
     * its content encoding is gzip or deflate, and the decompressed bytes are then decrypted.
     */
    public final void decryptFile(Map<String, String> advancedConfig) throws DownloadException {
        SmartFile outFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            DownloadInfo info = this.info;
            // State 170 is saved to the database before any reading, so the record shows it while
            // the file is being decrypted.
            this.state = 170;
            info.setStatus(170);
            this.manager.updateState(this.info.getKey(), this.state);
            SmartFile input = new SmartFile(this.info.getDirectory(), this.info.getFileName());
            outFile = new SmartFile(this.info.getDirectory(), AppUtils.getFileName(getContext(), this.info, false));
            // The counter sits beneath the decompressor and counts bytes read from the stored
            // file, so progress is measured against the stored file's size.
            CountingInputStream counter = new CountingInputStream(input.openInputStream());
            if ("gzip".equalsIgnoreCase(this.info.getContentEncoding())) {
                inputStream = new GZIPInputStream(counter);
            } else if ("deflate".equalsIgnoreCase(this.info.getContentEncoding())) {
                inputStream = new InflaterInputStream(counter, new Inflater(true));
            } else {
                inputStream = counter;
            }
            outputStream = outFile.openOutputStream();
            byte[] buffer = new byte[8192];
            long totalLength = input.getSize(false);
            String key = advancedConfig.get("key");
            String iv = advancedConfig.get("iv");
            // The map may name the algorithm and the transformation; AES and AES/CTR/NoPadding are
            // used when they are empty.
            String algo = AppUtils.defaultIfEmpty(advancedConfig.get("algo"), "AES");
            String trans = AppUtils.defaultIfEmpty(advancedConfig.get("trans"), "AES/CTR/NoPadding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(AppUtils.hexToBytes(AppUtils.defaultIfEmpty(iv,
                    "00000000000000000000000000000000")));
            SecretKeySpec keySpec = new SecretKeySpec(AppUtils.hexToBytes(key), algo);
            Cipher cipher = Cipher.getInstance(trans);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keySpec, ivParameterSpec);
            long lastProgressAt = 0L;
            while (true) {
                int length = inputStream.read(buffer);
                if (length == -1) {
                    break;
                }
                // update may return null, or fewer bytes than it was given, while the cipher holds
                // back a partial block; doFinal below writes what remains.
                byte[] plainBytes = cipher.update(buffer, 0, length);
                if (plainBytes != null) {
                    outputStream.write(plainBytes, 0, plainBytes.length);
                }
                long now = System.currentTimeMillis();
                // Progress goes out at most once a second in whole percents, because the division
                // happens on longs before the float conversion: 5 MB read of 20 MB gives 25. It is
                // capped at 100.
                if (now - lastProgressAt >= 1000L) {
                    float progress;
                    if (totalLength > 0L) {
                        progress = counter.getCount() * 100L / totalLength;
                    } else {
                        progress = 0.0f;
                    }
                    if (progress > 100.0f) {
                        progress = 100.0f;
                    }
                    this.listener.onSpeedLimit(progress);
                    lastProgressAt = now;
                }
            }
            try {
                // A doFinal failure becomes a 171 error, which the outer catch wraps once more as
                // 171.
                byte[] finalBytes = cipher.doFinal();
                if (finalBytes != null) {
                    outputStream.write(finalBytes, 0, finalBytes.length);
                }
            } catch (Throwable e) {
                throw new DownloadException(171, e);
            }
            input.commit();
            // When the output has a path of its own, the record moves to it and the old file's
            // cache entry is dropped; when both paths are the same, nothing is renamed.
            if (!outFile.isSamePath(input.getPath())) {
                String oldDir = this.info.getDirectory();
                String oldName = this.info.getFileName();
                this.info.setDirectory(outFile.getFilePath());
                this.info.setFileName(outFile.getPath());
                // The output file is now the download's file and must not be deleted on error.
                outFile = null;
                this.manager.updateDownloadInfo(this.info);
                AppUtils.removeCacheEntry(oldDir, oldName, true);
                this.listener.onFileRenamed(this.info.getDirectory(), this.info.getFileName(), this.info.getCategory());
            }
        } catch (Throwable e) {
            // Every failure deletes the output unless the record already points at it, and
            // surfaces as 171; the streams are closed in either case.
            e.printStackTrace();
            AppUtils.deleteFile(outFile);
            throw new DownloadException(171, e);
        } finally {
            AppUtils.closeQuietly(inputStream);
            AppUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Decompresses a finished non-stream file whose content encoding is gzip or deflate into a new
     * file and points the record at it; other downloads are left as they are. Failures are not
     * thrown, so onComplete goes on to finish the download either way.
     */
    public final void decodeContent() {
        if (!this.info.isStreaming() && AppUtils.equalsAny(this.info.getContentEncoding(), "gzip", "deflate")) {
            SmartFile input = null;
            SmartFile outFile = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                try {
                    input = new SmartFile(this.info.getDirectory(), this.info.getFileName());
                    outFile = new SmartFile(this.info.getDirectory(), AppUtils.getFileName(getContext(), this.info, false));
                    CountingInputStream counter = new CountingInputStream(input.openInputStream());
                    if ("gzip".equalsIgnoreCase(this.info.getContentEncoding())) {
                        inputStream = new GZIPInputStream(counter);
                    } else {
                        // Inflater(true) reads raw deflate data, without the zlib header and
                        // checksum.
                        inputStream = new InflaterInputStream(counter, new Inflater(true));
                    }
                    outputStream = outFile.openOutputStream();
                    byte[] buffer = new byte[8192];
                    long totalLength = input.getSize(false);
                    long lastProgressAt = 0L;
                    while (true) {
                        int length = inputStream.read(buffer);
                        if (length == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, length);
                        long now = System.currentTimeMillis();
                        if (now - lastProgressAt >= 1000L) {
                            float progress;
                            if (totalLength > 0L) {
                                progress = counter.getCount() * 100L / totalLength;
                            } else {
                                progress = 0.0f;
                            }
                            if (progress > 100.0f) {
                                progress = 100.0f;
                            }
                            // Progress goes to onPercent in whole percents of the compressed file
                            // read so far, at most once a second.
                            this.listener.onPercent(progress);
                            lastProgressAt = now;
                        }
                    }
                    input.commit();
                    if (!outFile.isSamePath(input.getPath())) {
                        String oldDir = this.info.getDirectory();
                        String oldName = this.info.getFileName();
                        this.info.setDirectory(outFile.getFilePath());
                        this.info.setFileName(outFile.getPath());
                        outFile = null;
                        this.manager.updateDownloadInfo(this.info);
                        AppUtils.removeCacheEntry(oldDir, oldName, true);
                        this.listener.onFileRenamed(this.info.getDirectory(), this.info.getFileName(), this.info.getCategory());
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    AppUtils.deleteFile(outFile);
                    // Decoding failed: fall back to the undecoded file under its content name.
                    if (input != null) {
                        // The record is renamed only when the resolved name differs from the
                        // current path and input.isSamePath accepts it; the category is then set
                        // to 1 and the listener told.
                        String resolvedName = AppUtils.resolveContentName(this.info.getContentEncoding(), input.getPath());
                        if (!AppUtils.equalsAny(resolvedName, input.getPath()) && input.isSamePath(resolvedName)) {
                            this.info.setFileName(resolvedName);
                            this.info.setCategory(1);
                            this.manager.updateDownloadInfo(this.info);
                            this.listener.onFileRenamed(this.info.getDirectory(), this.info.getFileName(), this.info.getCategory());
                        }
                    }
                }
            } finally {
                AppUtils.closeQuietly(inputStream);
                AppUtils.closeQuietly(outputStream);
            }
        }
    }

    /**
     * Runs startRunnable on the cached executor, without the state and flag resets that start
     * performs.
     */
    public void startWorker() {
        getCachedExecutor().execute(() -> startRunnable());
    }

    /**
     * Builds a new connect request from the record and runs it on the cached executor; it reports
     * back through this object's connect callbacks. The ETA window is reset and the download time
     * stamped first.
     */
    public final void startRunnable() {
        this.speedWindowStart = 0L;
        this.info.setDownloadTime(System.currentTimeMillis());
        Context context = getContext();
        DownloadInfo info = this.request.getInfo();
        String url = this.request.getInfo().getUrl();
        String fileDir = this.request.getInfo().getDirectory();
        long totalLength = this.request.getInfo().getDownloadedBytes();
        String accept = this.request.getInfo().getUsername();
        String contentType = this.request.getInfo().getPassword();
        String location = this.request.getInfo().getUserAgent();
        boolean resumable = this.request.getInfo().isProxy();
        String md5 = this.request.getInfo().getReferer();
        String sha1 = this.request.getInfo().getRefererOrig();
        boolean forceRange = this.request.getInfo().isWifiOnly();
        // A suggested name is passed only when the record has no file name yet: the title, or the
        // original name when the title is empty.
        String suggestedName = TextUtils.isEmpty(this.request.getInfo().getFileName())
                ? AppUtils.defaultIfEmpty(this.request.getInfo().getTitle(), this.request.getInfo().getOriginalName()) : null;
        int threadCount = this.request.getInfo().getUseReferer();
        Map headers = this.request.getInfo().getHeadersMap();
        this.task = new CancellableRequest(context, info, url, fileDir, totalLength, accept, contentType, this, location,
                false, resumable, md5, sha1, forceRange, suggestedName, threadCount, headers);
        getCachedExecutor().execute(this.task);
    }


    // ---- from DownloadTaskImpl.3.java ----



    public final Map extras = new HashMap<>();

    public volatile long lastUpdate = 0L;

    public final AtomicBoolean conversionStarted = new AtomicBoolean(false);

    public boolean pending = false;

    // Muxes or remuxes the downloaded video and/or audio into the output file with FFmpeg.
    // Returns null when the given output file itself was used.
    public final SmartFile convert(SmartFile video, SmartFile audio,
                                     List videoItems, List audioItems,
                                     SmartFile outputFile, AtomicLong totalBytes) throws Exception {
        try {
            // sourceAudio and, later, sourceVideo are the inputs deleted after a successful
            // conversion; a branch that keeps a source as the result sets it to null.
            SmartFile sourceAudio = audio;
            SmartFile videoTemp = null;
            SmartFile audioTemp = null;
            // Both flags start true, so a temporary track file picked up before a branch sets them
            // is deleted by the finally. The two-track branch then sets them from whether it
            // concatenated, and clears them once segments were joined.
            boolean deleteVideoTemp = true;
            boolean deleteAudioTemp = true;
            try {
                // This check runs before any state change. Its exception is not a
                // DownloadException, so the outer catch records 155 for it.
                if (!AppUtils.ensureActive(false)) {
                    throw new Exception("FFmpeg not found");
                }
                // Status 152 goes to the field, to info, to the manager and to the progress
                // listener before waiting for the conversion slot.
                state = 152;
                info.setStatus(152);
                manager.updateState(info.getKey(), state);
                reportProgress(state, 0.0F);

                // A content-URI output is written in place, and the method then returns null. Any
                // other output is replaced by a file in the output directory, which is returned
                // for the caller to move.
                boolean keep = outputFile.isContentUri();
                // Duration in seconds becomes milliseconds, so 12.5 becomes 12500; a value of zero
                // leaves the statistics callback off.
                long maxDurMs = (long) (info.getDuration() * 1000.0);
                // only one conversion runs at a time
                while (true) {
                    if (AppUtils.converting.compareAndSet(false, true)) {
                        // When this setting is true, which is the default, a failed audio-only or
                        // video-only conversion keeps the downloaded source as the result instead
                        // of failing.
                        boolean showFfmpegLogs = AppUtils.getSettings(getContext()).getBoolean("idm_convert_ts_files_ffmpeg_error", true);
                        try {
                            // Redirection and the statistics callback are global FFmpegKit
                            // settings; the inner finally undoes them so the next conversion
                            // starts without them.
                            FFmpegKitConfig.enableRedirection();
                            try {
                                if (maxDurMs > 0L) {
                                    // The callback reports stats.size against maxDurMs as a
                                    // percent, throttled to once a second through totalBytes,
                                    // which here holds the time of the last report.
                                    FFmpegKitConfig.enableStatisticsCallback(stats -> reportDownloadProgress(totalBytes, maxDurMs, stats));
                                }

                                // The audio extension comes from the first audio stream the probe
                                // finds, with vorbis mapped to .ogg, so a codec named opus gives
                                // .opus. Without a usable probe, a source that is not file-backed
                                // is looked up through findMatchingFile instead; a probe failure
                                // keeps .aac.
                                String ecExt = ".aac";
                                String extension = ".aac";
                                SmartFile audioFile = null;
                                if (audio != null) {
                                    try {
                                        MediaInfo sampleInfo = audioItems.size() > 0
                                                ? probeMediaInfo(audioItems)
                                                : MediaProbe.probe(audio.open("r")).execute();
                                        if (sampleInfo != null && sampleInfo.getTracks() != null) {
                                            for (Object item : sampleInfo.getTracks()) {
                                                StreamInfo stream = (StreamInfo) item;
                                                if (AppUtils.equalsIgnoreCase(stream.getCodecType(), "audio") && !TextUtils.isEmpty(stream.getCodecName())) {
                                                    if (stream.getCodecName().equalsIgnoreCase("vorbis")) {
                                                        extension = ".ogg";
                                                    } else {
                                                        extension = "." + stream.getCodecName().toLowerCase();
                                                    }
                                                    break;
                                                }
                                            }
                                        } else if (!audio.isFileBacked()) {
                                            audioFile = findMatchingFile(audio);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                                audioTemp = audioFile;

                                // AC-3 audio without video keeps the .aac extension
                                if (video != null || !AppUtils.endsWithAny(extension, new CharSequence[]{".eac3", ".ac3"})) {
                                    ecExt = extension;
                                }

                                // Example: key abc with video gives abc_ofile.mp4 in the output
                                // directory, and audio only gives abc_ofile with the audio
                                // extension.
                                if (!keep) {
                                    outputFile = new SmartFile(AppUtils.getOutputDir(getContext()),
                                            info.getKey() + "_ofile" + (video != null ? ".mp4" : ecExt));
                                } else if (video == null && !AppUtils.equalsIgnoreCase(info.getFileExtension(), ecExt)) {
                                    // An in-place audio-only output whose extension differs takes
                                    // the new extension, and the record's file name is resolved
                                    // again, saved and reported.
                                    String newPath = outputFile.replaceExtension(ecExt);
                                    outputFile = new SmartFile(outputFile.getRoot(), newPath);
                                    info.setFileName(newPath);
                                    info.setFileName(AppUtils.getFileName(getContext(), info, false));
                                    manager.updateDownloadInfo(info);
                                    listener.onFileRenamed(info.getDirectory(), info.getFileName(), info.getCategory());
                                }

                                int resultCode;
                                SmartFile sourceVideo;
                                // Any old output is removed before FFmpeg writes it.
                                outputFile.delete();
                                // Video and audio: each track is first concatenated from its
                                // segments or taken as its file, then the two are muxed into the
                                // output.
                                if (video != null && audio != null) {
                                    SmartFile audioOut;
                                    // Segments to join, or a file-backed source with no file found
                                    // for it, lead to a new _ofile_a file in the output directory
                                    // (or beside a content-URI source); otherwise the file found
                                    // by findMatchingFile is used.
                                    if (audioItems.size() > 0 || (audioFile == null && audio.isFileBacked())) {
                                        if (!audio.isContentUri()) {
                                            audioOut = new SmartFile(AppUtils.getOutputDir(getContext()), info.getKey() + "_ofile_a" + ecExt);
                                        } else {
                                            audioOut = new SmartFile(audio.getBasePath() + ecExt);
                                        }
                                    } else {
                                        audioOut = audioFile == null ? findMatchingFile(audio) : audioFile;
                                    }
                                    audioTemp = audioOut;

                                    SmartFile videoOut;
                                    if (videoItems.size() > 0 || video.isFileBacked()) {
                                        if (!video.isContentUri()) {
                                            videoOut = new SmartFile(AppUtils.getOutputDir(getContext()), info.getKey() + "_ofile_v.mp4");
                                        } else {
                                            videoOut = new SmartFile(video.getBasePath() + ".mp4");
                                        }
                                    } else {
                                        videoOut = findVideoFile(video);
                                    }
                                    videoTemp = videoOut;

                                    // This starts at 0 so that an audio source without subTasks
                                    // counts as a success.
                                    int audioResult = 0;
                                    boolean audioConcat = false;
                                    // The concat is tried with the aac_adtstoasc bitstream filter
                                    // first and, if FFmpeg returns non-zero, again without it. The
                                    // list file is rewritten before the retry and is always
                                    // deleted afterwards.
                                    if (audioItems.size() > 0) {
                                        SmartFile listFile = new SmartFile(getContext().getCacheDir(), UUID.randomUUID() + ".txt");
                                        try {
                                            writeConcatList(listFile, audioItems);
                                            audioResult = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c:a", "copy", "-bsf:a", "aac_adtstoasc", audioOut.open("w")}).getSession().getReturnCode();
                                            if (audioResult != 0) {
                                                audioOut.delete();
                                                writeConcatList(listFile, audioItems);
                                                audioResult = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c:a", "copy", audioOut.open("w")}).getSession().getReturnCode();
                                            }
                                        } finally {
                                            AppUtils.deleteFile(listFile);
                                        }
                                        audioConcat = true;
                                    } else if (audio.isFileBacked()) {
                                        audioOut = audio;
                                    }
                                    // Without segments, a file-backed audio source is used
                                    // directly and deleteAudioTemp turns false, so only a
                                    // concatenated result counts as temporary.
                                    deleteAudioTemp = audioConcat;
                                    audioTemp = audioOut;

                                    // A failed audio concat deletes the outputs made so far and
                                    // ends the conversion.
                                    if (audioResult != 0) {
                                        if (videoOut != null) {
                                            videoOut.delete();
                                        }
                                        if (audioConcat) {
                                            audioOut.delete();
                                        }
                                        throw new Exception("Error converting Audio");
                                    }

                                    int videoResult = 0;
                                    boolean videoConcat = false;
                                    // Video segments are concatenated in a single attempt, without
                                    // a bitstream filter.
                                    if (videoItems.size() > 0) {
                                        SmartFile listFile = new SmartFile(getContext().getCacheDir(), UUID.randomUUID() + ".txt");
                                        try {
                                            writeConcatList(listFile, videoItems);
                                            videoResult = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c:v", "copy", videoOut.open("w")}).getSession().getReturnCode();
                                        } finally {
                                            AppUtils.deleteFile(listFile);
                                        }
                                        videoConcat = true;
                                    } else if (video.isFileBacked()) {
                                        videoOut = video;
                                    }
                                    deleteVideoTemp = videoConcat;
                                    videoTemp = videoOut;

                                    if (videoResult != 0) {
                                        if (videoConcat) {
                                            videoOut.delete();
                                        }
                                        if (audioConcat) {
                                            audioOut.delete();
                                        }
                                        throw new Exception("Error converting Video");
                                    }

                                    // When subTasks were joined, temporary deletion is turned off
                                    // and fallbackDownload runs with 151 and the merged segment
                                    // list.
                                    if (videoItems.size() > 0 || audioItems.size() > 0) {
                                        deleteVideoTemp = false;
                                        deleteAudioTemp = false;
                                        removeFiles(151, AppUtils.mergeLists(videoItems, audioItems), true, totalBytes);
                                    }

                                    String inputA = videoOut.open("r");
                                    String inputB = audioOut.open("r");
                                    // Three mux attempts follow, each tried only when the one
                                    // before returned non-zero: first mapping the first video and
                                    // first audio stream with aac_adtstoasc, then without the map,
                                    // then without the filter. The intermediate track files are
                                    // deleted after a success.
                                    resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", inputA, "-i", inputB, "-c", "copy", "-map", "0:v:0", "-map", "1:a:0", "-bsf:a", "aac_adtstoasc", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                    if (resultCode != 0) {
                                        resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", videoOut.open("r"), "-i", audioOut.open("r"), "-c", "copy", "-bsf:a", "aac_adtstoasc", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                    }
                                    if (resultCode != 0) {
                                        resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", videoOut.open("r"), "-i", audioOut.open("r"), "-c", "copy", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                    }
                                    if (resultCode == 0) {
                                        videoOut.delete();
                                        audioOut.delete();
                                    }
                                    sourceVideo = video;
                                } else if (audio != null) {
                                    // Audio only: the segments are concatenated, or the single
                                    // file is remuxed, straight into the output, each time with
                                    // and then without aac_adtstoasc.
                                    if (audioItems.size() > 0) {
                                        SmartFile listFile = new SmartFile(getContext().getCacheDir(), UUID.randomUUID() + ".txt");
                                        try {
                                            writeConcatList(listFile, audioItems);
                                            resultCode = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c:a", "copy", "-bsf:a", "aac_adtstoasc", outputFile.open("w")}).getSession().getReturnCode();
                                            if (resultCode != 0) {
                                                writeConcatList(listFile, audioItems);
                                                resultCode = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c:a", "copy", outputFile.open("w")}).getSession().getReturnCode();
                                            }
                                        } finally {
                                            AppUtils.deleteFile(listFile);
                                        }
                                    } else {
                                        resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", audio.open("r"), "-c:a", "copy", "-bsf:a", "aac_adtstoasc", outputFile.open("w")}).getSession().getReturnCode();
                                        if (resultCode != 0) {
                                            resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", audio.open("r"), "-c:a", "copy", outputFile.open("w")}).getSession().getReturnCode();
                                        }

                                        // output noticeably shorter than the source
                                        boolean tooShort = false;
                                        if (resultCode == 0) {
                                            try {
                                                MediaInfo sourceInfo = MediaProbe.probe(audio.open("r")).execute();
                                                if (sourceInfo != null) {
                                                    MediaInfo outputInfo = MediaProbe.probe(outputFile.open("r")).execute();
                                                    // Example: a 100 s source and an 85 s output give
                                                    // tooShort, since 85 is below 90; an output of
                                                    // unknown or zero duration never does.
                                                    if (outputInfo != null && AppUtils.toDoubleOrDefault(outputInfo.getDuration(), 0.0) > 0.0
                                                            && AppUtils.toDoubleOrDefault(outputInfo.getDuration(), 0.0) < AppUtils.toDoubleOrDefault(sourceInfo.getDuration(), 0.0) * 0.9) {
                                                        tooShort = true;
                                                    }
                                                }
                                            } catch (Throwable ignored) {
                                            }
                                        }

                                        // After a failure the fallback runs only when
                                        // showFfmpegLogs is true; after a success, only when the
                                        // output came out too short.
                                        if (resultCode != 0 ? showFfmpegLogs : tooShort) {
                                            // keep the downloaded source as the result
                                            outputFile.delete();
                                            String oldRoot = info.getDirectory();
                                            String oldPath = info.getFileName();
                                            // The fallback prefers a .ts-named file beside the
                                            // record's file when the source reports that it
                                            // exists. Otherwise an output that is not in place
                                            // becomes the source file itself, and an in-place one
                                            // points the record at the source's root and relative
                                            // path. Either way the source is not deleted and the
                                            // conversion counts as done.
                                            String tempName = info.getFileNameWith(".ts");
                                            File tempFile = new File(info.getDirectory(), tempName);
                                            if (audio.exists(tempFile.getAbsolutePath())) {
                                                info.setFileName(tempName);
                                                if (!keep) {
                                                    outputFile = new SmartFile(tempFile);
                                                }
                                            } else if (!keep) {
                                                info.setFileName(tempName);
                                                outputFile = new SmartFile(audio.getFile());
                                            } else {
                                                info.setDirectory(audio.getRoot());
                                                info.setFileName(audio.getRelativePath());
                                            }
                                            manager.updateDownloadInfo(info);
                                            AppUtils.removeCacheEntry(oldRoot, oldPath, true);
                                            listener.onFileRenamed(info.getDirectory(), info.getFileName(), info.getCategory());
                                            sourceAudio = null;
                                            resultCode = 0;
                                        }
                                    }
                                    sourceVideo = null;
                                } else if (video == null) {
                                    throw new Exception("Audio or Video not found");
                                } else {
                                    // Video only: segments are concatenated into an mp4 output, or
                                    // the single file is remuxed, each time with and then without
                                    // aac_adtstoasc. On failure the same keep-the-source fallback
                                    // applies when the setting allows it.
                                    sourceVideo = video;
                                    if (videoItems.size() > 0) {
                                        SmartFile listFile = new SmartFile(getContext().getCacheDir(), UUID.randomUUID() + ".txt");
                                        try {
                                            writeConcatList(listFile, videoItems);
                                            resultCode = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c", "copy", "-bsf:a", "aac_adtstoasc", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                            if (resultCode != 0) {
                                                writeConcatList(listFile, videoItems);
                                                resultCode = FFmpegExecutor.run(new String[]{"-y", "-analyzeduration", "15M", "-f", "concat", "-safe", "0", "-i", listFile.open("r"), "-c", "copy", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                            }
                                        } finally {
                                            AppUtils.deleteFile(listFile);
                                        }
                                    } else {
                                        resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", video.open("r"), "-c", "copy", "-bsf:a", "aac_adtstoasc", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                        if (resultCode != 0) {
                                            resultCode = FFmpegExecutor.run(new String[]{"-y", "-i", video.open("r"), "-c", "copy", "-f", "mp4", outputFile.open("w")}).getSession().getReturnCode();
                                        }
                                        if (resultCode != 0 && showFfmpegLogs) {
                                            // keep the downloaded source as the result
                                            outputFile.delete();
                                            String oldRoot = info.getDirectory();
                                            String oldPath = info.getFileName();
                                            String tempName = info.getFileNameWith(".ts");
                                            File tempFile = new File(info.getDirectory(), tempName);
                                            if (video.exists(tempFile.getAbsolutePath())) {
                                                info.setFileName(tempName);
                                                if (!keep) {
                                                    outputFile = new SmartFile(tempFile);
                                                }
                                            } else if (!keep) {
                                                info.setFileName(tempName);
                                                outputFile = new SmartFile(video.getFile());
                                            } else {
                                                info.setDirectory(video.getRoot());
                                                info.setFileName(video.getRelativePath());
                                            }
                                            manager.updateDownloadInfo(info);
                                            AppUtils.removeCacheEntry(oldRoot, oldPath, true);
                                            listener.onFileRenamed(info.getDirectory(), info.getFileName(), info.getCategory());
                                            resultCode = 0;
                                            sourceVideo = null;
                                        }
                                    }
                                }

                                // Any non-zero result left at this point fails the conversion; the
                                // message names Video while sourceVideo is still set.
                                if (resultCode != 0) {
                                    throw new Exception("Error converting " + (sourceVideo != null ? "Video" : "Audio"));
                                }
                                // 100 percent is reported before the sources are deleted.
                                reportProgress(state, 100.0F);
                                AppUtils.deleteFile(sourceVideo);
                                AppUtils.deleteFile(sourceAudio);
                            } finally {
                                FFmpegKitConfig.disableRedirection();
                                FFmpegKitConfig.enableStatisticsCallback(null);
                            }
                        } finally {
                            // The slot is released in a finally so that a failed conversion never
                            // blocks subTasks waiting in the loop.
                            AppUtils.converting.set(false);
                        }
                        // The return sits inside the loop, so the loop ends only once the slot was
                        // taken.
                        return keep ? null : outputFile;
                    }
                    // Waiting subTasks poll every 20 ms with no timeout.
                    SystemClock.sleep(20L);
                }
            } catch (Throwable e) {
                // Any failure in the method becomes state 151 for a DownloadException and 155 for
                // anything else; the output is deleted and the same throwable rethrown.
                state = e instanceof DownloadException ? 151 : 155;
                info.setStatus(state);
                outputFile.delete();
                throw e;
            } finally {
                // Temporary track files are deleted whether the conversion succeeded or not,
                // unless a branch turned its flag off.
                if (deleteVideoTemp) {
                    AppUtils.deleteFile(videoTemp);
                }
                if (deleteAudioTemp) {
                    AppUtils.deleteFile(audioTemp);
                }
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked rethrows the same throwable without wrapping it.
            throw rethrowUnchecked(thrown);
        }
    }


    // ---- from DownloadTaskImpl.4.java ----



    public final void removeFilesSerially(
            int state,
            List<SmartFile> files,
            AtomicLong updateNotifyTime) throws DownloadException {
        // Deletes the files one by one under the given state, reporting percent progress at most
        // once a second through the shared timestamp: at i = 50 of 200 files it reports 25. A file
        // that fails to delete is skipped, and an empty list reports only 0 and then 100.
        try {
            this.state = state;
            info.setStatus(state);
            manager.updateState(info.getKey(), this.state);
            reportProgress(this.state, 0);
            final int size = files.size();
            for (int i = 0; i < size; i++) {
                SmartFile f = files.get(i);
                if (System.currentTimeMillis() - updateNotifyTime.get() >= 1000L) {
                    updateNotifyTime.set(System.currentTimeMillis());
                    reportProgress(this.state, i * 100f / size);
                }
                try {
                    f.delete();
                } catch (Throwable th) {
                    // a file that cannot be deleted is skipped
                }
            }
            reportProgress(this.state, 100);
        } catch (Throwable th) {
            throw new DownloadException(th);
        }
    }

    public final void clearCache() {
        AppUtils.cleanUp(getContext(), info, true);
    }

    /**
     * Same steps as removeFilesSerially, but each file is removed with deleteQuick.
     */
    public final void removeFilesForced(
            int state,
            List<SmartFile> files,
            AtomicLong updateNotifyTime) throws DownloadException {
        try {
            this.state = state;
            info.setStatus(state);
            manager.updateState(info.getKey(), this.state);
            reportProgress(this.state, 0);
            final int size = files.size();
            for (int i = 0; i < size; i++) {
                SmartFile f = files.get(i);
                if (System.currentTimeMillis() - updateNotifyTime.get() >= 1000L) {
                    updateNotifyTime.set(System.currentTimeMillis());
                    reportProgress(this.state, i * 100f / size);
                }
                try {
                    f.deleteQuick();
                } catch (Throwable th) {
                    // a file that cannot be deleted is skipped
                }
            }
            reportProgress(this.state, 100);
        } catch (Throwable th) {
            throw new DownloadException(th);
        }
    }

    /**
     * Removes part files after a stage under the given state; sync matters only together with the
     * fast-mode setting.
     */
    public final void removeFiles(
            int state,
            List<SmartFile> files,
            boolean sync,
            AtomicLong updateNotifyTime) throws DownloadException {
        boolean isForcible =
                sync && AppUtils.getSettings(getContext()).isFastMode();
        if (listener.supportsBatch()) {
            this.state = state;
            info.setStatus(state);
            manager.updateState(info.getKey(), this.state);
            reportProgress(this.state, 0);
            // Any failure in the batch path is printed and then falls through to per-file deletion
            // below, which sets state and progress 0 again. An empty list fails at get(0) and
            // takes this route.
            try {
                files.get(0).delete();
                if (files.size() > 1)
                    files.get(files.size() - 1).delete();
                final int size = files.size();
                // Paths go to the listener in batches of 2000, so 4500 files make batches of 2000,
                // 2000 and 500. Only the first and the last file are deleted directly here; the
                // rest is left to the listener's onBlocks.
                ArrayList<String> batch = new ArrayList<>(2000);
                for (int i = 0; i < size; i++) {
                    SmartFile f = files.get(i);
                    if (batch.size() >= 2000) {
                        listener.onBlocks(batch, isForcible);
                        batch.clear();
                    }
                    batch.add(f.getAbsolutePath());
                    if (System.currentTimeMillis() - updateNotifyTime.get() >= 1000L) {
                        updateNotifyTime.set(System.currentTimeMillis());
                        reportProgress(this.state, i * 100f / size);
                    }
                }
                if (batch.size() > 0) {
                    listener.onBlocks(batch, isForcible);
                    batch.clear();
                }
                reportProgress(this.state, 100);

                return;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // Without batch support, or after a batch failure, a sync call in fast mode uses
        // deleteQuick for each file, and any other call uses delete.
        if (isForcible)
            removeFilesForced(state, files, updateNotifyTime);
        else
            removeFilesSerially(state, files, updateNotifyTime);
    }


    /**
     * Maps each part to its part file; when noDups is true, parts whose file is missing are left
     * out.
     */
    public final List<SmartFile> collectFiles(
            List<ThreadInfo> infoList,
            boolean noDups) {
        List<SmartFile> files = new ArrayList<>(infoList.size());
        for (ThreadInfo threadInfo : infoList) {
            SmartFile f =
                    AppUtils.getThreadFile(info, threadInfo);
            if (noDups && !f.exists())
                continue;
            files.add(f);
        }
        return files;
    }

    /**
     * Probes at most the first three files and returns the first result that is not null; it
     * returns null when none gives one or the list is empty.
     */
    public final MediaInfo probeMediaInfo(List<SmartFile> files) {
        final int head = 3;
        for (int i = 0; i < head && i < files.size(); i++) {
            MediaInfo mediaInfo = MediaProbe.probe(files.get(i).open("r"))
                    .getMediaInfo();
            if (mediaInfo != null)
                return mediaInfo;
        }
        return null;
    }

    /**
     * Looks for a non-empty key_ofile output left from an earlier conversion, checking in order
     * the primary storage's app cache .tmp folder, the secondary storage's, and the internal cache
     * .tmp folder. The extension is .mp4 when results is given, else the record's extension.
     */
    public final SmartFile findCacheFile(
            SmartFile results,
            SmartFile outputFile) {
        String externalFilesDir =
                AppUtils.getStorageRoot(getContext(), false);
        SmartFile c = null;
        if (!TextUtils.isEmpty(externalFilesDir)) {
            c = new SmartFile(externalFilesDir + "/Android/data/" + getContext().getPackageName() + "/cache/.tmp",
                    info.getKey() + "_ofile" + (results != null ? ".mp4" : info.getFileExtension()));
            if (!c.exists() || c.getLength(false) == 0)
                c = null;
        }

        if (c == null) {
            String externalSdCardFilesDir =
                    AppUtils.getStorageRoot(getContext(), true);
            if (!TextUtils.isEmpty(externalSdCardFilesDir)) {
                c = new SmartFile(externalSdCardFilesDir + "/Android/data/" + getContext().getPackageName() + "/cache/.tmp",
                        info.getKey() + "_ofile" + (results != null ? ".mp4" : info.getFileExtension()));
                if (!c.exists() || c.getLength(false) == 0)
                    c = null;
            }
        }

        if (c == null) {
            c = new SmartFile(getContext().getCacheDir().getAbsolutePath() + "/.tmp",
                    info.getKey() + "_ofile" + (results == null ? info.getFileExtension() : ".mp4"));
            if (!c.exists() || c.getLength(false) == 0) {
                c = null;
            }
        }

        // Without a cached file, fall back to whichever of the given files exists
        if (c == null && (outputFile == null || results == null)) {
            // Example: outputFile exists and results is null, so results becomes outputFile and is
            // returned. With both given and no cached file, null is returned.
            if (outputFile == null || !outputFile.exists())
                outputFile = null;
            if (results == null || !results.exists())
                results = outputFile;
            return results;
        }

        return c;
    }

    /**
     * Every kept segment goes into the returned list. Its temp file is also sorted into audioFiles
     * (type 2) or videoFiles (type 1). Type 0 goes to audio when matchAudioFiles is false, or to
     * video when it is true, subject to the info checks.
     */
    public final List<SmartFile> collectFilesByType(
            List<ThreadInfo> infoList,
            List<SmartFile> audioFiles,
            List<SmartFile> videoFiles,
            boolean matchAudioFiles,
            boolean noDups) {
        List<SmartFile> files = new ArrayList<>(infoList.size());
        for (ThreadInfo threadInfo : infoList) {
            SmartFile f =
                    AppUtils.getThreadFile(info, threadInfo);
            if (noDups && !f.exists())
                continue;
            files.add(f);
            if (info.isFfmpegConcatRequired()) {
                if (threadInfo.getSplitFileType() == 2) {
                    audioFiles.add(AppUtils.tempFileFor(info, threadInfo));
                } else if (threadInfo.getSplitFileType() == 1) {
                    videoFiles.add(AppUtils.tempFileFor(info, threadInfo));
                }
            } else {
                if (info.isFfmpegConcatRequiredVideo()) {
                    if (threadInfo.getSplitFileType() == 2
                            || (threadInfo.getSplitFileType() == 0 && !matchAudioFiles)) {
                        audioFiles.add(AppUtils.tempFileFor(info, threadInfo));
                    }
                }
                if (info.isFfmpegConcatRequiredAudio()) {
                    if (threadInfo.getSplitFileType() == 1
                            || (threadInfo.getSplitFileType() == 0 && matchAudioFiles)) {
                        videoFiles.add(AppUtils.tempFileFor(info, threadInfo));
                    }
                }
            }

        }
        return files;
    }

    /**
     * Looks for the file a track was converted to: first a single non-empty sibling named after f
     * plus a dot and any extension, except name.mp4, then a single non-empty key_ofile_a. file in
     * each of the three cache .tmp folders. Each location must hold exactly one match, so two or
     * more are passed over; null is returned when nothing fits.
     */
    public final SmartFile findMatchingFile(SmartFile f) {
        String f1NameStart = f.getName() + ".";
        String tmpF1Name = f.getName() + ".mp4";
        List<SmartFile> files =
                new SmartFile(f.getParentPath())
                        .listFiles(f1 ->
                                hasDataWithPrefixExcept(f1NameStart, tmpF1Name, f1));
        if (files != null && files.size() == 1) {
            return files.get(0);
        }
        String externalFilesDir =
                AppUtils.getStorageRoot(getContext(), false);
        String prefix = info.getKey() + "_ofile_a.";
        if (!TextUtils.isEmpty(externalFilesDir)) {
            files = new SmartFile(externalFilesDir + "/Android/data/" + getContext().getPackageName() + "/cache/.tmp")
                    .listFiles(f1 -> hasDataWithPrefix(prefix, f1));
            if (files != null && files.size() == 1)
                return files.get(0);
        }

        String externalSdCardFilesDir =
                AppUtils.getStorageRoot(getContext(), true);
        if (!TextUtils.isEmpty(externalSdCardFilesDir)) {
            files = new SmartFile(externalSdCardFilesDir + "/Android/data/" + getContext().getPackageName() + "/cache/.tmp")
                    .listFiles(f1 -> isFilledWithPrefix(prefix, f1));
            if (files != null && files.size() == 1)
                return files.get(0);
        }

        files = new SmartFile(getContext().getCacheDir().getAbsolutePath() + "/.tmp")
                .listFiles(f1 -> isNonEmptyWithPrefix(prefix, f1));
        if (files != null && files.size() == 1)
            return files.get(0);
        return null;
    }

    /**
     * Looks for a non-empty mp4 made from the video track: v's path plus .mp4, then
     * key_ofile_v.mp4 in the primary storage, secondary storage and internal cache .tmp folders.
     * It returns null when none of them has data.
     */
    public final SmartFile findVideoFile(
            SmartFile v) {
        SmartFile tmpF2 = new SmartFile(v.getAbsolutePath() + ".mp4");
        if (tmpF2.exists() && tmpF2.getLength(false) > 0)
            return tmpF2;

        String externalFilesDir =
                AppUtils.getStorageRoot(getContext(), false);
        if (!TextUtils.isEmpty(externalFilesDir)) {
            SmartFile f = new SmartFile(externalFilesDir + "/Android/data/"
                    + getContext().getPackageName() + "/cache/.tmp",
                    info.getKey() + "_ofile_v.mp4");
            if (f.exists() && f.getLength(false) > 0) {
                return f;
            }
        }

        String externalSdCardFilesDir =
                AppUtils.getStorageRoot(getContext(), true);
        if (!TextUtils.isEmpty(externalSdCardFilesDir)) {
            SmartFile f = new SmartFile(externalSdCardFilesDir + "/Android/data/"
                    + getContext().getPackageName() + "/cache/.tmp",
                    info.getKey() + "_ofile_v.mp4");
            if (f.exists() && f.getLength(false) > 0) {
                return f;
            }
        }

        SmartFile f = new SmartFile(getContext().getCacheDir().getAbsolutePath() + "/.tmp",
                info.getKey() + "_ofile_v.mp4");
        if (f.exists() && f.getLength(false) > 0) {
            return f;
        }
        return null;
    }

    /**
     * Fewer elements allow more threads: 24 or fewer give 96, 30 give 80, 300 give 8, 1000 give 4,
     * and more than 1536 give 1. Each bound is inclusive, so 48 still gives 80.
     */
    public final int threadCountFor(
            int elements) {
        int threadCount;
        if (elements <= 24) {
            threadCount = 96;
        } else {
            if (elements <= 48) {
                threadCount = 80;
            } else if (elements <= 64) {
                threadCount = 60;
            } else if (elements <= 96) {
                threadCount = 48;
            } else if (elements <= 128) {
                threadCount = 36;
            } else if (elements <= 256) {
                threadCount = 16;
            } else if (elements <= 512) {
                threadCount = 8;
            } else if (elements <= 1024) {
                threadCount = 4;
            } else if (elements <= 1536) {
                threadCount = 2;
            } else {
                threadCount = 1;
            }
        }
        return threadCount;
    }

    // Copies a file, or a directory recursively, reporting progress at most once a second
    public final void copyFile(
            SmartFile source,
            SmartFile target,
            AtomicLong updateNotifyTime,
            AtomicLong copiedBytes) throws IOException {
        // Copying a file onto itself, judged by canonical paths, does nothing. Errors are rethrown
        // unchanged through rethrowUnchecked.
        try {
            if (source.getCanonicalPath().equals(target.getCanonicalPath())) {
                return;
            }
            // A single file: the target is deleted first and then written from scratch. Progress
            // is the bytes copied so far over the record's total size, so 30 MB of 120 MB gives
            // 25; it is 0 when the size is unknown.
            if (!source.isDirectory()) {
                target.delete();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = source.openInputStream();
                    out = target.openOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        copiedBytes.addAndGet(read);
                        long timestamp = System.currentTimeMillis();
                        if (timestamp - updateNotifyTime.get() >= 1000L) {
                            updateNotifyTime.set(timestamp);
                            listener.onSpeed(info.getTotalSize() > 0L
                                    ? copiedBytes.get() * 100L / info.getTotalSize() : 0.0F);
                        }
                    }
                } finally {
                    AppUtils.closeQuietly(in);
                    AppUtils.closeQuietly(out);
                }
                return;
            }
            // A directory: its children are copied one by one into the created target folder,
            // sharing the timestamp and the byte counter, so progress covers the whole tree.
            target.mkdirs();
            List<SmartFile> children = source.listChildren();
            if (children != null) {
                for (SmartFile child : children) {
                    copyFile(child, new SmartFile(target.getPath(), child.getName()), updateNotifyTime, copiedBytes);
                }
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Created again after kill, so the monitor can be started for a new attempt.
     */
    public final ExecutorService getSecondarySerialExecutor() {
        if (executor2 == null
                || executor2.isShutdown() || executor2.isTerminated()) {
            executor2 = Executors.newSingleThreadExecutor();
        }
        return executor2;
    }

    /**
     * Created on first use and again after a shutdown. start, runDownload, processTask and
     * postStage work queued here runs one item at a time.
     */
    public final ExecutorService getSerialExecutor() {
        if (executor1 == null
                || executor1.isShutdown() || executor1.isTerminated()) {
            executor1 = Executors.newSingleThreadExecutor();
        }
        return executor1;
    }

    /**
     * Removes this task's key from DownloadManager.getInstance() through removeQuietly.
     */
    public final void unregister() {
        DownloadManager.getInstance().removeQuietly(key);
    }

    /**
     * Works out from the files on disk which stage processTask should resume from, and returns a
     * value handled by its switch or fallbackStatus. The first and last parts decide: when the
     * last part's file exists, the result is 154 if the first's exists too and 150 if it is gone,
     * while the same test on the temporary files gives 155 and 151. A found track file also gives
     * 155, and an unfinished target with a cached output gives 156. A null or empty part list
     * returns fallbackStatus.
     */
    public final int checkCompletionStatus(
            List threadInfos,
            SmartFile target,
            SmartFile firstFile,
            SmartFile secondFile,
            int fallbackStatus) {
        int index = 0;
        if (threadInfos != null && threadInfos.size() != 0) {
            ThreadInfo firstInfo = (ThreadInfo) threadInfos.get(0);
            ThreadInfo lastInfo = (ThreadInfo) threadInfos.get(threadInfos.size() - 1);
            if (firstFile != null && secondFile != null) {
                // index of the first thread of type 1, or -1 when there is none
                while (true) {
                    if (index >= threadInfos.size()) {
                        index = -1;
                        break;
                    }
                    if (((ThreadInfo) threadInfos.get(index)).getSplitFileType() == 1) {
                        break;
                    }
                    index++;
                }
                // Unless the whole download or both tracks need concatenation, only the track that
                // needs it is checked here; when neither track does, this block adds nothing.
                if (!info.isFfmpegConcatRequired() && (!info.isFfmpegConcatRequiredVideo() || !info.isFfmpegConcatRequiredAudio())) {
                    if (info.isFfmpegConcatRequiredVideo()) {
                        if (secondFile.exists() || isFileReady(firstFile)) {
                            return 155;
                        }
                        // The part just before the first type-1 part is checked together with the
                        // first part; an index of 0 or -1 skips this test.
                        if (index > 0) {
                            SmartFile firstTemp = AppUtils.tempFileFor(info, firstInfo);
                            if (AppUtils.tempFileFor(info, (ThreadInfo) threadInfos.get(index - 1)).exists()) {
                                if (firstTemp.exists()) {
                                    return 155;
                                }
                                return 151;
                            }
                        }
                    } else if (info.isFfmpegConcatRequiredAudio()) {
                        if (firstFile.exists() || isFileReadyAlt(secondFile)) {
                            return 155;
                        }
                        // The first type-1 part and the last part are checked the same way.
                        if (index >= 0) {
                            SmartFile indexTemp = AppUtils.tempFileFor(info, (ThreadInfo) threadInfos.get(index));
                            if (AppUtils.tempFileFor(info, lastInfo).exists()) {
                                if (indexTemp.exists()) {
                                    return 155;
                                }
                                return 151;
                            }
                        }
                    }
                } else {
                    // Both tracks need concatenation: both track files ready give 155; otherwise
                    // the temporary files of the first and last parts decide between 155 and 151.
                    if (isFileReady(firstFile) && isFileReadyAlt(secondFile)) {
                        return 155;
                    }
                    SmartFile firstTemp = AppUtils.tempFileFor(info, firstInfo);
                    if (AppUtils.tempFileFor(info, lastInfo).exists()) {
                        if (firstTemp.exists()) {
                            return 155;
                        }
                        return 151;
                    }
                }
                // The target is not finished but a cached output exists, so only the final copy
                // remains to be done.
                if (!target.isFinished() && findCacheFile(firstFile, secondFile) != null) {
                    return 156;
                }
                SmartFile firstSegment = AppUtils.getThreadFile(info, firstInfo);
                if (AppUtils.getThreadFile(info, lastInfo).exists()) {
                    if (firstSegment.exists()) {
                        return 154;
                    }
                    return 150;
                }
                return fallbackStatus;
            }
            // Only the first file is given: raw parts are checked first, then temporary files when
            // video concatenation is required, then the file itself when it is not the target.
            if (firstFile != null) {
                SmartFile firstSegment = AppUtils.getThreadFile(info, firstInfo);
                if (AppUtils.getThreadFile(info, lastInfo).exists()) {
                    if (firstSegment.exists()) {
                        return 154;
                    }
                    return 150;
                }
                if (info.isFfmpegConcatRequiredVideo()) {
                    SmartFile firstTemp = AppUtils.tempFileFor(info, firstInfo);
                    if (AppUtils.tempFileFor(info, lastInfo).exists()) {
                        if (firstTemp.exists()) {
                            return 155;
                        }
                        return 151;
                    }
                    if (isFileReady(firstFile)) {
                        return 155;
                    }
                }
                // A first file at a path other than the target's gives 155.
                if (firstFile.exists() && !AppUtils.isSamePath(firstFile.getAbsolutePath(), target.getAbsolutePath())) {
                    return 155;
                }
                if (!target.isFinished() && findCacheFile(firstFile, secondFile) != null) {
                    return 156;
                }
                return fallbackStatus;
            }
            // Only the second file is given: the same order of checks, using the audio flag and
            // findVideoFile.
            if (secondFile != null) {
                SmartFile firstSegment = AppUtils.getThreadFile(info, firstInfo);
                if (AppUtils.getThreadFile(info, lastInfo).exists()) {
                    if (firstSegment.exists()) {
                        return 154;
                    }
                    return 150;
                }
                if (info.isFfmpegConcatRequiredAudio()) {
                    SmartFile firstTemp = AppUtils.tempFileFor(info, firstInfo);
                    if (AppUtils.tempFileFor(info, lastInfo).exists()) {
                        if (firstTemp.exists()) {
                            return 155;
                        }
                        return 151;
                    }
                    if (isFileReadyAlt(secondFile)) {
                        return 155;
                    }
                }
                if (secondFile.exists() && !AppUtils.isSamePath(secondFile.getAbsolutePath(), target.getAbsolutePath())) {
                    return 155;
                }
                if (!target.isFinished() && findCacheFile(firstFile, secondFile) != null) {
                    return 156;
                }
                return fallbackStatus;
            }
            // With neither file given, existing subTasks yield 155 or 151 here rather than the 154
            // or 150 used above.
            SmartFile firstSegment = AppUtils.getThreadFile(info, firstInfo);
            if (AppUtils.getThreadFile(info, lastInfo).exists()) {
                if (firstSegment.exists()) {
                    return 155;
                }
                return 151;
            }
            // With neither file given, an unfinished target gives 156 without looking for a cached
            // file.
            if (!target.isFinished()) {
                return 156;
            }
        }
        return fallbackStatus;
    }

    /**
     * Runs connect requests; as a cached pool, requests started close together do not wait for one
     * another.
     */
    public final ExecutorService getCachedExecutor() {
        if (executor3 == null
                || executor3.isShutdown() || executor3.isTerminated()) {
            executor3 = Executors.newCachedThreadPool();
        }
        return executor3;
    }


    // ---- from DownloadTaskImpl.5.java ----


    public boolean retryable = false;
    public boolean pendingRetry = false;

    /**
     * Joins the part files into track files under state 149 and returns the original part files
     * whose content now lives elsewhere, for removeFiles. A track whose parts need FFmpeg
     * concatenation, because the flag is stored or probeContent finds a keyword, gets decoded part
     * files through fetchThreads and has its flag saved to the record, the database and the
     * listener; any other track is appended into its track file with mergeThreads.
     */
    public final List<ThreadInfo> mergeTracks(List<ThreadInfo> threads, SmartFile videoDefault, SmartFile audioDefault, List<ThreadInfo> videoThreads, List<ThreadInfo> audioThreads, AtomicLong reported, boolean expectResponseLen) throws IOException
    {
        try
        {
            info.setStatus(state = 149);
            manager.updateState(info.getKey(), state);

            List<ThreadInfo> merged = new ArrayList<>(threads.size());
            reportProgress(state, 0);

            // With only one track file, filter 0 takes every part into it.
            if (videoDefault == null || audioDefault == null)
            {
                if (audioDefault != null)
                {
                    if (info.isFfmpegConcatRequiredAudio() || probeContent(threads, 0, true, expectResponseLen))
                    {
                        if (!info.isFfmpegConcatRequiredAudio())
                        {
                            info.setFfmpegConcatRequiredAudio(true);
                            // The flag is written with a parameterised update, so the key is bound
                            // as an argument and not pasted into the SQL.
                            manager.getDatabase().execSQL("update downloads set ffmpeg_concat_required_audio = 1 where tag = ?", new Object[]{info.getKey()});
                            listener.onStatusFlags(info.isFfmpegConcatRequired(), info.isFfmpegConcatRequiredAudio(), info.isFfmpegConcatRequiredVideo());
                        }

                        fetchThreads(threads, 0, merged, audioThreads, 0, reported, expectResponseLen);
                    }
                    else
                    {
                        mergeThreads(threads, 0, audioDefault, merged, 0, reported, expectResponseLen);
                    }
                }
                else if (videoDefault != null)
                {
                    if (info.isFfmpegConcatRequiredVideo() || probeContent(threads, 0, false, expectResponseLen))
                    {
                        if (!info.isFfmpegConcatRequiredVideo())
                        {
                            info.setFfmpegConcatRequiredVideo(true);
                            manager.getDatabase().execSQL("update downloads set ffmpeg_concat_required_video = 1 where tag = ?", new Object[]{info.getKey()});
                            listener.onStatusFlags(info.isFfmpegConcatRequired(), info.isFfmpegConcatRequiredAudio(), info.isFfmpegConcatRequiredVideo());
                        }

                        fetchThreads(threads, 0, merged, videoThreads, 0, reported, expectResponseLen);
                    }
                    else
                    {
                        mergeThreads(threads, 0, videoDefault, merged, 0, reported, expectResponseLen);
                    }
                }
            }
            else
            {
                // When isFfmpegConcatRequired() is true, both tracks go through concatSegments without probing. Video
                // (type 2) is merged first, and its returned progress is where the audio merge
                // (type 1) starts.
                if (info.isFfmpegConcatRequired())
                {
                    float videoProgress = fetchThreads(threads, 2, merged, videoThreads, 0, reported, expectResponseLen);
                    fetchThreads(threads, 1, merged, audioThreads, videoProgress, reported, expectResponseLen);
                }
                else
                {
                    boolean videoPartial = false;
                    boolean audioPartial = false;
                    boolean updated = false;

                    // Each track is probed only while its flag is not yet set. Newly found flags
                    // are set together and then saved with one update per track, followed by a
                    // single listener call.
                    if (info.isFfmpegConcatRequiredVideo() || probeContent(threads, 2, false, expectResponseLen))
                    {
                        videoPartial = !info.isFfmpegConcatRequiredVideo();
                    }

                    if (info.isFfmpegConcatRequiredAudio() || probeContent(threads, 1, false, expectResponseLen))
                    {
                        audioPartial = !info.isFfmpegConcatRequiredAudio();
                    }

                    if (videoPartial || audioPartial)
                    {
                        if (videoPartial)
                        {
                            info.setFfmpegConcatRequiredVideo(true);
                        }

                        if (audioPartial)
                        {
                            info.setFfmpegConcatRequiredAudio(true);
                        }

                        updated = true;
                    }

                    if (updated)
                    {
                        if (videoPartial)
                            manager.getDatabase().execSQL("update downloads set ffmpeg_concat_required_video = 1 where tag = ?", new Object[]{info.getKey()});
                        if (audioPartial)
                            manager.getDatabase().execSQL("update downloads set ffmpeg_concat_required_audio = 1 where tag = ?", new Object[]{info.getKey()});
                        listener.onStatusFlags(info.isFfmpegConcatRequired(), info.isFfmpegConcatRequiredAudio(), info.isFfmpegConcatRequiredVideo());
                    }

                    float progress;

                    if (info.isFfmpegConcatRequiredVideo())
                    {
                        // The returned count of video parts carries into the audio pass, so
                        // progress continues from where video ended instead of starting again at
                        // 0.
                        progress = fetchThreads(threads, 2, merged, videoThreads, 0, reported, expectResponseLen);
                    }
                    else
                    {
                        progress = mergeThreads(threads, 2, videoDefault, merged, 0, reported, expectResponseLen);
                    }

                    if (info.isFfmpegConcatRequiredAudio())
                    {
                        fetchThreads(threads, 1, merged, audioThreads, progress, reported, expectResponseLen);
                    }
                    else
                    {
                        mergeThreads(threads, 1, audioDefault, merged, progress, reported, expectResponseLen);
                    }
                }
            }

            reportProgress(state, 100);

            return merged;
        }
        catch (Throwable t)
        {
            // On any failure, state 154 is stored in info only, both output files are
            // closed, and the original throwable is rethrown unchanged.
            info.setStatus(state = 154);

            AppUtils.closeFile(videoDefault);
            AppUtils.closeFile(audioDefault);

            throw t;
        }
    }

    // Reports progress at most once per second.
    public final void reportDownloadProgress(AtomicLong reported, long total, Statistics stats)
    {
        try
        {
            long currentTime = System.currentTimeMillis();
            long lastTime = reported.get();

            if (currentTime - lastTime >= 1000)
            {
                reported.set(System.currentTimeMillis());

                // Example: stats.size 5000 against a total of 10000 reports 50. Any failure, such
                // as a null statistics object, is swallowed and does not reach FFmpeg's callback.
                reportProgress(this.state, (float) (stats.size * 100.0 / total));
            }
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Runs on the serial executor once onComplete finds every segment of a stream done.
     */
    public final void runDownload()
    {
        try
        {
            // The steps run in order: threads are prepared, then merged, and the file is moved
            // (moveCompleted) and finishDownload reached only if neither step throws.
            prepareThreads(info.getParamsMap());

            prepareMerge();

            moveCompleted();
            finishDownload(true);
        }
        catch (DownloadError e)
        {
            // started and pendingRetry are cleared first, and the error code becomes the state.
            // Cleanup then runs before onFailure, so the listener sees the released state.
            started = false;
            pendingRetry = false;
            state = e.getErrorCode();
            info.setStatus(state);

            cleanup(true);

            listener.onDownloadError(e, state, 0);
        }
    }

    /**
     * True when every part reports isFinished; an empty list counts as finished.
     */
    public final boolean allFinished()
    {
        for (DownloadTask3 task : subTasks)
        {
            if (!task.isFinished())
            {
                return false;
            }
        }

        return true;
    }

    public final boolean canRestart(int state)
    {
        // For state 121, a retryable task with no other recorded error may restart only when no
        // subtask can still retry by itself. In all other cases, restart waits until no subtask is
        // active.
        if (retryable && state == 121)
        {
            if (error == null || error.getErrorCode() == 121)
            {
                for (DownloadTask3 task : subTasks)
                {
                    if (task.canRetry())
                    {
                        return false;
                    }
                }

                return true;
            }
        }

        for (DownloadTask3 task : subTasks)
        {
            if (task.isActive())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * A track file counts as ready when it exists or when findMatchingFile finds a converted file
     * for it.
     */
    public final boolean isFileReady(SmartFile smartFile)
    {
        if (smartFile.exists())
        {
            return true;
        }

        Object value = findMatchingFile(smartFile);

        return value != null;
    }

    // Scans the stored subTasks of the given track for the entries of the keyword map.
    // Entries whose value is true must match the start of the data; the others may occur anywhere.
    public final boolean probeContent(List<ThreadInfo> threads, int type, boolean audioOnly, boolean expectResponseLen)
    {
        // When isLiveStream() is true, no segment is read and the probe always reports no match.
        if (info.isLiveStream())
        {
            return false;
        }

        // The video or whole-download probe looks for AppUtils.blockedKeywords and the audio or
        // type-1 probe for AppUtils.blockedPrefixes; a null or empty map means nothing is probed
        // and false is returned.
        byte[] buf = new byte[8 * 1024];
        Map<String, Boolean> blocked = !audioOnly && type != 1 ? AppUtils.blockedKeywords : AppUtils.blockedPrefixes;
        if (blocked != null && blocked.size() != 0)
        {
            int minLength = 0;
            int maxKeywordLength = 0;

            Iterator<String> iterator = blocked.keySet().iterator();
            while (iterator.hasNext())
            {
                String keyword = iterator.next();
                if (keyword != null)
                {
                    minLength += keyword.length();
                    maxKeywordLength = Math.max(maxKeywordLength, keyword.length());
                }
            }

            // minLength is the summed keyword length, at least 1000. Once the buffer grows past
            // it, all but the last maxKeywordLength characters are dropped, so a keyword split
            // across two reads is still seen. Keywords of 4 and 6 characters give 1000 and 6.
            minLength = Math.max(1000, minLength);

            int tries = 0;
            int expectedCount = -1;

            for (ThreadInfo thread : threads)
            {
                // type 1 or 2 selects the threads of one track; any other type takes every thread
                if (type != 1 && type != 2 || type == thread.getSplitFileType())
                {
                    StringBuilder builder = new StringBuilder();

                    try
                    {
                        // The first probed part's id is the base of the cipher offset, so ids 10,
                        // 11 and 12 give offsets 0, 1 and 2; a base of 0 keeps the raw id.
                        if (expectedCount == -1)
                        {
                            expectedCount = thread.getId();
                        }

                        SmartFile smartFile = AppUtils.getThreadFile(info, thread);

                        InputStream inputStream = null;
                        Cipher cipher = null;
                        boolean prefixMatched = false;
                        boolean keywordFound = false;

                        try
                        {
                            // With expectResponseLen set, a missing part file is skipped and does
                            // not count as a try.
                            if (expectResponseLen)
                            {
                                if (!smartFile.exists())
                                {
                                    AppUtils.closeQuietly(null);
                                    continue;
                                }
                            }

                            inputStream = smartFile.openDecoded(thread.getContentEncoding());
                            int count;

                            try
                            {
                                // A cipher that cannot be built leaves the data undecrypted
                                // instead of skipping the part.
                                if (info.isEncrypted())
                                {
                                    cipher = AppUtils.createCipher(thread.getM3u8Key(), thread.getM3u8Iv(), expectedCount > 0 ? thread.getId() - expectedCount : thread.getId());
                                }
                            }
                            catch (Throwable t)
                            {
                                cipher = null;
                            }

                            reading:
                            while ((count = inputStream.read(buf)) != -1)
                            {
                                if (cipher != null)
                                {
                                    byte[] decryptedData = cipher.update(buf, 0, count);
                                    if (decryptedData != null)
                                    {
                                        // new String decodes with the platform's default charset.
                                        builder.append(new String(decryptedData, 0, decryptedData.length));
                                    }
                                }
                                else
                                {
                                    builder.append(new String(buf, 0, count));
                                }

                                String temp = builder.toString().trim();

                                // Entries are checked in the map's order. The first prefix entry
                                // met ends this part's read whether or not it matched, so only
                                // contains-entries before it in that order are tested against this
                                // data.
                                for (Map.Entry<String, Boolean> entry : blocked.entrySet())
                                {
                                    if (TextUtils.isEmpty(entry.getKey()))
                                    {
                                        continue;
                                    }

                                    if (entry.getValue() != null && entry.getValue())
                                    {
                                        // a prefix entry decides on the first data read
                                        prefixMatched = temp.startsWith(entry.getKey());
                                        break reading;
                                    }

                                    if (temp.contains(entry.getKey()))
                                    {
                                        keywordFound = true;
                                        break reading;
                                    }
                                }

                                if (builder.length() > minLength)
                                {
                                    builder.replace(0, builder.length() - maxKeywordLength, "");
                                }
                            }
                        }
                        catch (Throwable t)
                        {
                            // A part that fails to open or read is closed and passed over without
                            // counting as a try.
                            try
                            {
                                AppUtils.closeQuietly(inputStream);
                            }
                            catch (Throwable ignored)
                            {
                            }
                            continue;
                        }

                        if (keywordFound || prefixMatched)
                        {
                            AppUtils.closeQuietly(inputStream);
                            return true;
                        }

                        if (cipher != null)
                        {
                            try
                            {
                                byte[] decryptedData = cipher.doFinal();
                                if (decryptedData != null)
                                {
                                    builder.append(new String(decryptedData, 0, decryptedData.length));
                                }
                            }
                            catch (Throwable t)
                            {
                            }
                        }

                        AppUtils.closeQuietly(inputStream);

                        // Probing stops after five subTasks have been read to the end, which keeps
                        // merge start-up time bounded.
                        if (++tries >= 5)
                        {
                            return false;
                        }

                        // The final check runs over the retained buffer, with each entry's own
                        // rule: a start match for prefix entries and a match anywhere for the
                        // others.
                        String temp = builder.toString().trim();

                        for (Map.Entry<String, Boolean> entry : blocked.entrySet())
                        {
                            if (TextUtils.isEmpty(entry.getKey()))
                            {
                                continue;
                            }

                            if (entry.getValue() != null && entry.getValue() ? temp.startsWith(entry.getKey()) : temp.contains(entry.getKey()))
                            {
                                return true;
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                    }
                    finally
                    {
                        builder.setLength(0);
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when no part reports isActive; an empty list counts as none active. canStop and
     * processQueue rely on it.
     */
    public final boolean noneActive()
    {
        for (DownloadTask3 task : subTasks)
        {
            if (task.isActive())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Like isFileReady, but an mp4 found by findVideoFile counts as ready.
     */
    public final boolean isFileReadyAlt(SmartFile smartFile)
    {
        if (smartFile.exists())
        {
            return true;
        }

        Object value = findVideoFile(smartFile);

        return value != null;
    }


    // ---- from DownloadTaskImpl.6.java ----


    public boolean isCancelled = false, isPrepared = false, isWorking = false;


    /**
     * Moves the finished file to the folder set for completed downloads at most once per download,
     * tracked by isMoved, and points the record at it. Nothing happens when the setting is empty
     * or names the current folder, when the different-storage setting (default true) is on and
     * both sides are on the same storage, or when the resolved target is the file's own folder or
     * the file itself.
     */
    public final void moveCompleted() {
        if (!info.isMoveFile() || info.isMoved())
            return;
        String path = AppUtils.getSettings(getContext()).getString("idm_pref_move_files_download_finish_path");
        if (TextUtils.isEmpty(path) || path.equals(info.getDirectory()))
            return;
        SmartFile sourceFile = new SmartFile(info.getDirectory(), info.getFileName());
        boolean sameStorage = SmartFile.isSameStorage(sourceFile, new SmartFile(path));
        if (AppUtils.getSettings(getContext()).getBoolean("idm_pref_move_files_different_storage", true) && sameStorage)
            return;
        path = AppUtils.resolveTarget(info.getDirectory(), path, AppUtils.getSettings(getContext()).getBoolean("idm_pref_move_file_disable_cataloguing", true));
        SmartFile targetFolder = new SmartFile(path);
        if (targetFolder.getPath().equals(sourceFile.getParentPath()) || targetFolder.getPath().equals(sourceFile.getPath()))
            return;
        SmartFile targetFile = null;
        try {
            state = 158;
            info.setStatus(158);
            manager.updateState(info.getKey(), state);
            listener.onSpeed(0.0F);
            targetFolder.mkdirs();
            String oldPath = info.getDirectory();
            String oldName = info.getFileName();
            // A throwaway record resolves the file name in the target folder, so the real record
            // is not changed until the move succeeds.
            DownloadInfo temp = new DownloadInfo();
            temp.setDirectory(targetFolder.getAbsolutePath());
            temp.setFileName(info.getFileName());
            temp.setFileName(AppUtils.getFileName(getContext(), temp, false));
            targetFile = new SmartFile(targetFolder, temp.getFileName());
            // The bytes are copied and the source deleted unless both are on the same storage and
            // the source already answers to the target path.
            if (!sameStorage || !sourceFile.hasPath(targetFile.getAbsolutePath())) {
                copyFile(sourceFile, targetFile, new AtomicLong(0), new AtomicLong(0));
                sourceFile.delete();
            }
            info.setDirectory(targetFolder.getAbsolutePath());
            info.setFileName(targetFile.getName());
            info.setMoved(true);
            manager.updateDownloadInfo(info);
            AppUtils.removeCacheEntry(oldPath, oldName, true);
            listener.onMetadata(info.getDirectory(), info.getFileName());
        } catch (Throwable e) {
            // A failed move deletes the partial target, leaves the record as it was and reports a
            // file error chosen from the message: storage errors 159, permission denied 119,
            // read-only file system 123, a missing file 119 or 120 depending on whether the target
            // is writable, and anything else 159. Nothing is thrown.
            e.printStackTrace();
            if (targetFile != null && !targetFile.equals(targetFolder))
                AppUtils.deleteFile(targetFile);
            String message = String.valueOf(e.getMessage()).toLowerCase();
            if (AppUtils.isStorageError(e.getMessage()))
                listener.onFileError(new DownloadError(159, e));
            else if (message.contains("permission denied"))
                listener.onFileError(new DownloadError(119, e));
            else if (message.contains("read-only file system") || message.contains("read only file system") || message.contains("readonly file system"))
                listener.onFileError(new DownloadError(123, e));
            else if (e instanceof FileNotFoundException || e instanceof NullPointerException) {
                if (!targetFile.canWrite())
                    listener.onFileError(new DownloadError(119, e));
                else
                    listener.onFileError(new DownloadError(120, e));
            } else
                listener.onFileError(new DownloadError(159, e));
        }
    }

    /**
     * Continues the processing after the transfer (merge, conversion, move) from the state the
     * record was left in, in the given folder when the record names none.
     */
    public void execute(String directory, boolean relocate, boolean threaded) {
        // A directory given here is used only when the record has none.
        if (!TextUtils.isEmpty(directory) && TextUtils.isEmpty(info.getDirectory())) {
            info.setDirectory(directory);
        }
        isWorking = true;
        // The status is read now, on the caller's thread, and stays fixed for the queued run;
        // isWorking is cleared in processTask's finally.
        final int requestedState = info.getStatus();
        getSerialExecutor().execute(() -> processTask(requestedState, relocate, threaded));
    }

    /**
     * Runs the stages after the transfer, starting from requestedState. A positive state is taken
     * over and announced; then the work files are named, the record's total is corrected from the
     * stored parts, checkCompletionStatus may move the start to a later stage, and the switch runs
     * the stages from there. Success finishes the download, while any failure saves the record
     * with the state the failing stage left and reports it.
     */
    public final void processTask(int requestedState, boolean relocate, boolean threaded) {
        try {
            if (requestedState > 0) {
                state = requestedState;
                listener.onStart();
            }
            String savePath = info.getDirectory();
            String fileName = info.getFileName();
            try {
                String targetPath;
                String targetName;
                // With relocate, the target is resolved in the default root for the record's
                // category and its .tmp folder is created. The record holds the resolved name only
                // long enough to read it, is then restored, and switches to the target only after
                // the stages succeed.
                if (relocate) {
                    targetPath = AppUtils.buildPath(getContext(), AppUtils.getSettings(getContext()).getRoot(true), info.getCategory(), info.isHidden());
                    new SmartFile(targetPath + "/.tmp").mkdirs();
                    info.setDirectory(targetPath);
                    info.setFileName(AppUtils.getFileName(getContext(), info, false));
                    targetName = info.getFileName();
                    // Only the target name is resolved here; the original location is kept until the task finishes
                    info.setDirectory(savePath);
                    info.setFileName(fileName);
                } else {
                    targetPath = savePath;
                    targetName = fileName;
                }
                AtomicLong lastReportTime = new AtomicLong(System.currentTimeMillis());
                int currentState;
                int failedState = requestedState;
                SmartFile finalFile;
                SmartFile videoFile, audioFile;
                List<ThreadInfo> threads;
                try {
                    finalFile = new SmartFile(targetPath, targetName);
                    // Work files live in the target's .tmp folder and are named after the key:
                    // _v.ts for video and _a.ts for audio. A conversion of category 3 has only
                    // audio and any other conversion only video, while a plain download merges
                    // straight into the final file.
                    if (info.isSplitType()) {
                        videoFile = new SmartFile(targetPath + "/.tmp", info.getKey() + "_v.ts");
                        audioFile = new SmartFile(targetPath + "/.tmp", info.getKey() + "_a.ts");
                    } else if (info.isConversionNeeded()) {
                        if (info.getCategory() == 3) {
                            audioFile = new SmartFile(targetPath + "/.tmp", info.getKey() + "_a.ts");
                            videoFile = null;
                        } else {
                            videoFile = new SmartFile(targetPath + "/.tmp", info.getKey() + "_v.ts");
                            audioFile = null;
                        }
                    } else {
                        videoFile = finalFile;
                        audioFile = null;
                    }
                    // The total becomes the sum of the stored parts' downloaded bytes, so parts of
                    // 100 and 200 make 300 even if the record said 250.
                    threads = manager.getThreadInfos(info.getKey());
                    long downloadedBytes = 0;
                    for (ThreadInfo threadInfo : threads) {
                        downloadedBytes += threadInfo.getDownloaded();
                    }
                    if (info.getTotalSize() != downloadedBytes) {
                        info.setTotalSize(downloadedBytes);
                        manager.updateDownloaded(info.getKey(), downloadedBytes);
                    }
                    currentState = requestedState;
                    // Only split or converted downloads look at the files. When the answer differs
                    // from the requested state, it is stored as the state and in the database.
                    if (requestedState > 0 && (info.isSplitType() || info.isConversionNeeded())) {
                        int newState = checkCompletionStatus(threads, finalFile, videoFile, audioFile, requestedState);
                        if (newState != requestedState) {
                            currentState = newState;
                            failedState = newState;
                            state = newState;
                            info.setStatus(newState);
                            manager.updateState(info.getKey(), state);
                        }
                    }
                } catch (Throwable e) {
                    // Fall back to the state from which the task can be resumed later
                    switch (failedState) {
                        case 149:
                        case 154:
                            state = 154;
                            break;
                        case 150:
                            state = 150;
                            break;
                        case 144:
                        case 145:
                            state = 145;
                            break;
                        case 151:
                            state = 151;
                            break;
                        case 152:
                        case 155:
                            state = 155;
                            break;
                        case 153:
                        case 156:
                            state = 156;
                            break;
                        // Any other state falls back by kind: 154 for subTasks with separate parts,
                        // 145 otherwise.
                        default:
                            state = info.isSplitType() || info.isConversionNeeded() ? 154 : 145;
                    }
                    info.setStatus(state);
                    throw e;
                }
                // Each case runs its stage and the stages after it: 149 or 154 merges the tracks,
                // removes the merged parts and converts; 150 removes the parts and converts; 144
                // or 145 joins all parts into the video work file (the final file for a plain
                // download) and removes them; 151 removes leftover parts, then converts or joins;
                // 152 or 155 converts; 153 or 156 joins the tracks and copies the result. A
                // converted file left outside its place is copied there with transfer.
                switch (currentState) {
                    case 149:
                    case 154: {
                        ArrayList freshVideoParts = new ArrayList<>();
                        ArrayList freshAudioParts = new ArrayList<>();
                        List taskList = mergeTracks(threads, videoFile, audioFile, freshVideoParts, freshAudioParts, lastReportTime, threaded);
                        if (taskList.size() > 0)
                            removeFiles(150, taskList, true, lastReportTime);
                        SmartFile leftover = convert(videoFile, audioFile, freshVideoParts, freshAudioParts, finalFile, lastReportTime);
                        if (leftover != null)
                            transfer(leftover, new SmartFile(info.getFullPath()), lastReportTime);
                        break;
                    }
                    case 150: {
                        ArrayList freshVideoParts = new ArrayList<>();
                        ArrayList freshAudioParts = new ArrayList<>();
                        List taskList = collectFilesByType(threads, freshVideoParts, freshAudioParts, videoFile == null, threaded);
                        if (taskList.size() > 0)
                            removeFiles(150, taskList, false, lastReportTime);
                        SmartFile leftover = convert(videoFile, audioFile, freshVideoParts, freshAudioParts, finalFile, lastReportTime);
                        if (leftover != null)
                            transfer(leftover, new SmartFile(info.getFullPath()), lastReportTime);
                        break;
                    }
                    case 144:
                    case 145:
                        removeFiles(151, downloadThreads(threads, videoFile, lastReportTime, threaded), true, lastReportTime);
                        break;
                    case 151:
                        // Without concatenation, the remaining part files are removed and, for
                        // split or converted downloads without a final file, the tracks are
                        // combined and copied. With concatenation, the decoded part files are
                        // removed and the lists emptied, so convert works on the track files
                        // alone.
                        if (!info.isFfmpegConcatRequired() && !info.isFfmpegConcatRequiredVideo() && !info.isFfmpegConcatRequiredAudio()) {
                            removeFiles(151, collectFiles(threads, threaded), false, lastReportTime);
                            if ((info.isSplitType() || info.isConversionNeeded()) && !finalFile.exists())
                                transferMerged(videoFile, audioFile, finalFile, lastReportTime);
                        } else {
                            List freshVideoParts = new ArrayList<>();
                            List freshAudioParts = new ArrayList<>();
                            dispatchThreads(threads, freshVideoParts, freshAudioParts, videoFile == null);
                            removeFiles(151, AppUtils.mergeLists(freshVideoParts, freshAudioParts), false, lastReportTime);
                            freshVideoParts.clear();
                            freshAudioParts.clear();
                            SmartFile leftover = convert(videoFile, audioFile, freshVideoParts, freshAudioParts, finalFile, lastReportTime);
                            if (leftover != null)
                                transfer(leftover, new SmartFile(info.getFullPath()), lastReportTime);
                        }
                        break;
                    case 152:
                    case 155: {
                        List freshVideoParts = new ArrayList<>();
                        List freshAudioParts = new ArrayList<>();
                        // A track already converted, either finished or with a found output, drops
                        // its part list, so convert works from its file instead of concatenating
                        // parts again.
                        boolean videoDownloaded = videoFile != null && (videoFile.isFinished() || isFileReady(videoFile));
                        boolean audioDownloaded = audioFile != null && (audioFile.isFinished() || isFileReadyAlt(audioFile));
                        if ((info.isFfmpegConcatRequired() || info.isFfmpegConcatRequiredVideo() || info.isFfmpegConcatRequiredAudio()) && (!videoDownloaded || !audioDownloaded))
                            dispatchThreads(threads, freshVideoParts, freshAudioParts, videoFile == null);
                        if (videoDownloaded)
                            freshVideoParts.clear();
                        if (audioDownloaded)
                            freshAudioParts.clear();
                        SmartFile leftover = convert(videoFile, audioFile, freshVideoParts, freshAudioParts, finalFile, lastReportTime);
                        if (leftover != null)
                            transfer(leftover, new SmartFile(info.getFullPath()), lastReportTime);
                        break;
                    }
                    case 153:
                    case 156:
                        transferMerged(videoFile, audioFile, finalFile, lastReportTime);
                        break;
                    default: {
                        try {
                            // Any other state starts the stages from the beginning: 149 for split
                            // or converted downloads and 144 otherwise. Missing created or
                            // finished times are set to now, and every part is stored as complete
                            // at its file size before the listener hears of the new state.
                            int newState = info.isSplitType() || info.isConversionNeeded() ? 149 : 144;
                            state = newState;
                            info.setStatus(newState);
                            long startTime = info.getCreatedTime() > 0 ? info.getCreatedTime() : System.currentTimeMillis();
                            long endTime = info.getFinishedTime() > 0 ? info.getFinishedTime() : System.currentTimeMillis();
                            info.setCreatedTime(startTime).setFinishedTime(endTime);
                            manager.updateDownloadInfo(info);
                            Map progressMap = new HashMap<>(threads.size());
                            for (ThreadInfo threadInfo : threads) {
                                progressMap.put(threadInfo.getId(), threadInfo.getFileSize());
                            }
                            manager.updateThreadsFinished(info.getKey(), progressMap);
                            listener.onStateChanged(state, info.getTotalSize(), info.getDownloadedBytes(), info.getFinishedTime());
                        } catch (Throwable e) {
                            // Uses the same by-kind fallback as the resume handler: 154 for subTasks
                            // with parts, 145 otherwise.
                            int failState = info.isSplitType() || info.isConversionNeeded() ? 154 : 145;
                            state = failState;
                            info.setStatus(failState);
                            throw e;
                        }
                        if (!info.isSplitType() && !info.isConversionNeeded()) {
                            removeFiles(151, downloadThreads(threads, videoFile, lastReportTime, threaded), true, lastReportTime);
                            break;
                        }
                        ArrayList freshVideoParts = new ArrayList<>();
                        ArrayList freshAudioParts = new ArrayList<>();
                        List taskList = mergeTracks(threads, videoFile, audioFile, freshVideoParts, freshAudioParts, lastReportTime, threaded);
                        if (taskList.size() > 0)
                            removeFiles(150, taskList, true, lastReportTime);
                        SmartFile leftover = convert(videoFile, audioFile, freshVideoParts, freshAudioParts, finalFile, lastReportTime);
                        if (leftover != null)
                            transfer(leftover, new SmartFile(info.getFullPath()), lastReportTime);
                        break;
                    }
                }
                // After success, a relocated record takes the target location, which already holds
                // the result; otherwise moveCompleted may move the file. setFinished then
                // completes the download.
                if (relocate) {
                    info.setDirectory(targetPath);
                    info.setFileName(targetName);
                } else {
                    moveCompleted();
                }
                setFinished(true);
                if (relocate)
                    AppUtils.removeCacheEntry(savePath, fileName, true);
            } catch (Throwable e) {
                // A failure restores a relocated record's location, saves the record with the
                // state the failing stage left, clears started and reports the error.
                e.printStackTrace();
                if (relocate) {
                    info.setDirectory(savePath);
                    info.setFileName(fileName);
                }
                manager.updateDownloadInfo(info.setStatus(state));
                setStarted(false);
                listener.onDownloadError(new DownloadError(e), state, 0);
                error = null;
            }
        } finally {
            isWorking = false;
        }
    }


    // ---- from DownloadTaskImpl.7.java ----



    public final Map blockCache = new HashMap();


    /**
     * Chunk progress that finish stores in the record and saveProgress saves as parts.
     */
    public final TreeMap progressMap = new TreeMap();

    /**
     * Copies src to dst under state 153 and deletes src afterwards. Progress is reported once a
     * second when the size is known, so 40 MB of 160 MB gives 25; a source of unknown size is
     * copied without progress. A null source fails at once, and any failure sets 156, deletes dst
     * and rethrows.
     */
    public final void transfer(SmartFile src, SmartFile dst, AtomicLong lastUpdate) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (src == null) throw new FileNotFoundException();
            state = 153;
            info.setStatus(153);
            manager.updateState(info.getKey(), state);
            in = src.openInput(); out = dst.openOutput(); byte[] buf = new byte[8192]; long total = src.length(false); double transferred = 0;
            reportProgress(state, 0.0f);
            if (total > 0) { int n; while ((n = in.read(buf)) != -1) { out.write(buf, 0, n); transferred += n; if (System.currentTimeMillis() - lastUpdate.get() >= 1000) { lastUpdate.set(System.currentTimeMillis()); reportProgress(state, (float) (100.0 * transferred / total)); } } }
            else { int n; while ((n = in.read(buf)) != -1) out.write(buf, 0, n); }
            reportProgress(state, 100.0f); out.flush();
            AppUtils.closeQuietly(in); AppUtils.closeQuietly(out);
            // The source is no longer needed once it has been copied
            src.delete();
        } catch (Throwable t) {
            state = 156; info.setStatus(156);
            AppUtils.closeQuietly(in); AppUtils.closeQuietly(out);
            dst.delete();
            throw t;
        }
        finally { AppUtils.closeQuietly(in); AppUtils.closeQuietly(out); }
    }

    /**
     * Combines the two track files into one mp4 through combineFiles and copies the result to out.
     */
    public final void transferMerged(SmartFile a, SmartFile b, SmartFile out, AtomicLong lastUpdate) throws IOException {
        transfer(combineFiles(a, b), out, lastUpdate);
    }

    /**
     * Final step of every completed download. For a live stream, or a completed non-stream of
     * unknown size, the total becomes the downloaded bytes. With saveDb, a copy of progressMap is
     * stored as chunk progress and the record saved; then the block cache is cleared, every
     * executor shut down by kill, and the owner told that the task is finished.
     */
    public void finish(boolean saveDb) {
        info.setStatus(state);

        if (info.isLiveStream() || (info.getTotalSize() <= 0 && !info.isStreaming())) {
            if (info.isCompleted()) info.setTotalSize(info.getDownloadedBytes());
        }

        if (saveDb) { try { info.setChunkProgress(new TreeMap(progressMap)); } catch (Throwable t) { t.printStackTrace(); } manager.updateDownloadInfo(info); }
        blockCache.clear(); kill(); taskListener.onTaskFinished(key, this);
    }

    /**
     * Saves the record and, while the download is not finished, the parts held in progressMap; a
     * finished download saves no parts. Failures are only printed.
     */
    public final void saveProgress() {
        try { manager.saveInfoAndThreads(info, finished.get() ? null : AppUtils.toList(progressMap.values())); } catch (Throwable t) { t.printStackTrace(); }
    }

    /**
     * Runs processTask on the calling thread.
     */
    public final void handleStageNow(int stage, boolean primaryFlag, boolean secondaryFlag) {
        processTask(stage, primaryFlag, secondaryFlag);
    }

    /**
     * Queues processTask on the serial executor, behind any earlier work there.
     */
    public void postStage(int stage, boolean primaryFlag, boolean secondaryFlag) {
        getSerialExecutor().execute(() -> handleStageNow(stage, primaryFlag, secondaryFlag));
    }


    /**
     * Sorts each part's file into merging or downloading for convert, without touching the files
     * themselves.
     */
    public final void dispatchThreads(List threads, List merging, List downloading, boolean resumeFlag) {
        for (Object o : threads) {
            ThreadInfo ti = (ThreadInfo) o;
            SmartFile af;
            // Encrypted or compressed parts are listed by their decoded file, which fetchThreads
            // writes; plain parts are listed by their own file.
            if (info.isEncrypted() || AppUtils.equalsAny(ti.getContentEncoding(), "gzip", "deflate")) af = AppUtils.decodedFile(info, ti);
            else af = AppUtils.getThreadFile(info, ti);
            // With ffmpegConcatRequired, state 2 goes to merging, 1 to downloading, and any other state to neither
            // list. Otherwise a state-0 thread goes to one list depending on resumeFlag.
            if (info.isFfmpegConcatRequired()) {
                if (ti.getSplitFileType() == 2) merging.add(af);
                else if (ti.getSplitFileType() == 1) downloading.add(af);
            } else {
                if (info.isFfmpegConcatRequiredVideo() && (ti.getSplitFileType() == 2 || (ti.getSplitFileType() == 0 && !resumeFlag))) merging.add(af);
                if (info.isFfmpegConcatRequiredAudio() && (ti.getSplitFileType() == 1 || (ti.getSplitFileType() == 0 && resumeFlag))) downloading.add(af);
            }
        }
    }

    /**
     * Joins every part into dst under state 144 and returns the part files that were joined, for
     * removeFiles. On failure the state becomes 145, dst is deleted and the error rethrown.
     */
    public final List downloadThreads(List threads, SmartFile dst, AtomicLong lastUpdate, boolean skipMissing) throws IOException {
        try {
            state = 144; info.setStatus(144); manager.updateState(info.getKey(), state);
            List archives = new ArrayList(threads.size());
            reportProgress(state, 0.0f);
            mergeThreads(threads, 0, dst, archives, 0.0f, lastUpdate, skipMissing);
            reportProgress(state, 100.0f);
            return archives;
        } catch (Throwable t) {
            state = 145; info.setStatus(145);
            if (dst != null) dst.delete();
            throw t;
        }
    }

    /**
     * Appends the parts that pass the filter into dst in list order, decrypting them and stripping
     * a recognised header where needed, and returns done increased by one for each part appended.
     */
    public final float mergeThreads(List threads, int filter, SmartFile dst, List archives, float done, AtomicLong lastUpdate, boolean skipMissing) throws IOException {
        OutputStream out = null;
        try {
            // Progress divides by all parts, not only the filtered ones. With 10 video and 10
            // audio parts, the video pass ends at 50, and the audio pass, starting from the count
            // it returns, reaches 100.
            int total = threads.size();
            byte[] buf = new byte[8192]; byte[] skip1 = new byte[2]; byte[] skip2 = new byte[6]; byte[] skip3 = new byte[4];
            out = dst.openOutput();
            Iterator iterator = threads.iterator();
            int chunk = -1;
            while (iterator.hasNext()) {
                ThreadInfo ti = (ThreadInfo) iterator.next();
                // A filter of 1 or 2 keeps only threads whose splitFileType equals it. Any other filter,
                // such as 0, takes every thread.
                if (filter != 1 && filter != 2 || filter == ti.getSplitFileType()) {
                    SmartFile archive = AppUtils.getThreadFile(info, ti);
                    if (filter == 1 && chunk == -1) chunk = ti.getId();
                    // When skipMissing is set, a missing part file is skipped; it neither adds to
                    // done nor is listed.
                    if (skipMissing && !archive.exists()) continue;
                    InputStream in = archive.openDecoded(ti.getContentEncoding());
                    Cipher cipher = null;
                    // When filtering on 1, the cipher offset is measured from the first matching
                    // thread's id value. For example, a first value of 10 and a current value of
                    // 13 give 3. If the cipher cannot be created, the data is copied without
                    // decryption.
                    try { if (info.isEncrypted()) cipher = AppUtils.createCipher(ti.getM3u8Key(), ti.getM3u8Iv(), chunk > 0 ? ti.getId() - chunk : ti.getId()); } catch (Throwable ignore) {}
                    // Example of the header order: 6 bytes are read and dropped if isMaskedHeader
                    // accepts them; else 2 more are read and all 8 dropped if
                    // isMaskedHeaderExtended accepts; else 4 more are read and all 12 dropped if
                    // isMaskedHeaderFull accepts. Otherwise the bytes read are written ahead of
                    // the rest.
                    try {
                        // Leading bytes are copied only when they do not form a recognised header
                        if (info.isStreaming() && !info.isEncrypted()) { int h1 = in.read(skip2); if (!AppUtils.isMaskedHeader(skip2) && h1 > 0) { int h2 = in.read(skip1); if (!AppUtils.isMaskedHeaderExtended(skip2, skip1)) { if (h2 > 0) { int h3 = in.read(skip3); if (!AppUtils.isMaskedHeaderFull(skip2, skip1, skip3)) { out.write(skip2, 0, h1); out.write(skip1, 0, h2); if (h3 > 0) out.write(skip3, 0, h3); } } else out.write(skip2, 0, h1); } } }
                        int mark; while ((mark = in.read(buf)) != -1) { if (cipher != null) { byte[] dec = cipher.update(buf, 0, mark); if (dec != null) out.write(dec, 0, dec.length); } else out.write(buf, 0, mark); }
                        // Errors when finishing decryption are ignored, so a part is still
                        // appended without its last block.
                        if (cipher != null) { try { byte[] fin = cipher.doFinal(); if (fin != null) out.write(fin, 0, fin.length); } catch (Throwable ignore) {} }
                        // A part enters archives only after it has been appended in full, so only
                        // such parts are removed later.
                        out.flush(); archives.add(archive);
                    } finally { AppUtils.closeQuietly(in); }
                    done += 1.0f;
                    if (System.currentTimeMillis() - lastUpdate.get() >= 1000) { lastUpdate.set(System.currentTimeMillis()); reportProgress(state, 100.0f * done / total); }
                }
            }
        } finally {
            AppUtils.closeQuietly(out);
        }
        return done;
    }

    /**
     * Prepares each filtered part for FFmpeg's concat. A plain part file is listed in outputs as
     * it is, while an encrypted or compressed one is decoded into its own file, which is listed in
     * outputs, and its original is added to archives for removal. done grows by one per part,
     * missing ones included.
     */
    public final float fetchThreads(List threads, int filter, List archives, List outputs, float done, AtomicLong lastUpdate, boolean skipMissing) throws IOException {
        int total = threads.size(); byte[] xs = new byte[8192]; int chunk = -1;
        for (Object o : threads) {
            ThreadInfo ti = (ThreadInfo) o;
            if (filter != 1 && filter != 2 || filter == ti.getSplitFileType()) {
                SmartFile archive = AppUtils.getThreadFile(info, ti);
                // Plain parts never enter archives, so removeFiles keeps them for the concat.
                if (!info.isEncrypted() && !AppUtils.equalsAny(ti.getContentEncoding(), "gzip", "deflate")) {
                    if (skipMissing && !archive.exists()) { done += 1.0f; continue; }
                    outputs.add(archive);
                } else {
                    // As in mergeThreads, the cipher offset base is taken from the first encrypted
                    // or compressed type-1 part.
                    if (filter == 1 && chunk == -1) chunk = ti.getId();
                    if (skipMissing && !archive.exists()) { done += 1.0f; continue; }
                    SmartFile dst = AppUtils.decodedFile(info, ti);
                    InputStream in = archive.openDecoded(ti.getContentEncoding());
                    OutputStream out = dst.openOutput();
                    Cipher cipher = null;
                    try { if (info.isEncrypted()) cipher = AppUtils.createCipher(ti.getM3u8Key(), ti.getM3u8Iv(), chunk > 0 ? ti.getId() - chunk : ti.getId()); } catch (Throwable ignore) {}
                    try {
                        int mark; while ((mark = in.read(xs)) != -1) { if (cipher != null) { byte[] dec = cipher.update(xs, 0, mark); if (dec != null) out.write(dec, 0, dec.length); } else out.write(xs, 0, mark); }
                        if (cipher != null) { try { byte[] fin = cipher.doFinal(); if (fin != null) out.write(fin, 0, fin.length); } catch (Throwable ignore) {} }
                        out.flush(); archives.add(archive); outputs.add(dst);
                    } finally { AppUtils.closeQuietly(out); AppUtils.closeQuietly(in); }
                }
                done += 1.0f;
                if (System.currentTimeMillis() - lastUpdate.get() >= 1000) { lastUpdate.set(System.currentTimeMillis()); reportProgress(state, 100.0f * done / total); }
            }
        }
        return done;
    }

    // ---- the steps between the connect task, the parts and the listener ----

    /**
     * Decides which parts run: the stored parts when the server still serves the same file with
     * ranges (a resume), else the parts the connect step made (a fresh start, the target file
     * created at its full length when that is known). One part task is made for every part that
     * is not complete. A stream always runs its stored segments, each into its own file (FileTask).
     * Returns whether the download runs in more than one part.
     */
    public final boolean resolveThreads(long lastModified, boolean resumable, ArrayList<ThreadInfo> newThreads,
                                        AtomicBoolean abortFlag, AtomicBoolean keepStateFlag, AtomicInteger threadCount,
                                        boolean alt) {
        // The new length is the sum of the new parts' sizes, with negative sizes counted as 0. A
        // single open-ended part from a server without ranges gives its size as it is, which may
        // be zero or less.
        List<ThreadInfo> threads = newThreads != null ? newThreads : new ArrayList<>();
        long length = 0;
        for (ThreadInfo thread : threads) {
            length += Math.max(0, thread.getFileSize());
        }
        if (!resumable && threads.size() == 1 && threads.get(0).getEnd() <= 0) {
            length = threads.get(0).getFileSize();
        }
        List<ThreadInfo> stored = manager.getThreadInfos(info.getKey());
        long storedLength = 0;
        long storedDone = 0;
        if (stored != null) {
            for (ThreadInfo thread : stored) {
                storedLength += Math.max(0, thread.getFileSize());
                storedDone += Math.max(0, thread.getDownloaded());
            }
        }
        // The file counts as the same when either last-modified time is unknown or both match. A
        // resume needs ranges, stored parts summing to the new length (300 and 300, say), the same
        // file, and the target still on disk.
        boolean sameFile = lastModified <= 0 || info.getLastModified() <= 0 || lastModified == info.getLastModified();
        boolean resume = resumable && stored != null && !stored.isEmpty() && length > 0 && storedLength == length && sameFile
                && new SmartFile(info.getDirectory(), info.getFileName()).exists();
        // A stream's parts are its segments, stored with the record: the connect step fetched the playlist.
        resume |= info.isStreaming() && stored != null && !stored.isEmpty();
        // Its segment files are joined into the target once all are done (onComplete runs runDownload).
        asyncCompletion = info.isStreaming();
        try {
            if (resume) {
                keepStateFlag.set(true);
                threads = stored;
                info.setDownloadedBytes(storedDone);
            } else {
                // A fresh start keeps no progress: the totals and part counters are reset and the
                // old target deleted. With ranges and a known length, the file is created at full
                // size so each part can write at its own offset.
                keepStateFlag.set(false);
                info.setDownloadedBytes(0);
                info.setTotalSize(length > 0 ? length : 0);
                for (ThreadInfo thread : threads) {
                    thread.setDownloaded(0);
                    thread.setName(info.getKey());
                }
                SmartFile target = new SmartFile(info.getDirectory(), info.getFileName());
                target.delete();
                if (resumable && length > 0) {
                    AppUtils.closeQuietly(openOutput(info.getDirectory(), info.getFileName(), length));
                }
            }
            info.setLastModified(lastModified);
        } catch (Throwable e) {
            // Any failure here aborts the setup with the error itself, or a 145 error wrapping it,
            // for finishWithState.
            abortFlag.set(true);
            error = e instanceof DownloadError ? (DownloadError) e : new DownloadError(145, e);
            return threads.size() > 1;
        }
        subTasks.clear();
        for (ThreadInfo thread : threads) {
            // A part whose size is known and fully downloaded gets no task, so 100 of 100 is
            // skipped; a part of unknown size always runs.
            if (thread.getFileSize() > 0 && thread.getDownloaded() >= thread.getFileSize()) {
                continue;
            }
            RangeDownloadTask part = info.isStreaming() ? new FileTask(getContext(), info, threads.size(), thread, manager, this, info.getUserAgent())
                    : new RangeDownloadTask(getContext(), info, threads.size(), thread, manager, this, info.getUserAgent());
            // Without ranges, each part is open-ended.
            part.setOpenEnded(!resumable);
            subTasks.add(part);
        }
        // The count covers all parts, completed ones included, and is at least 1; onConnected then
        // caps the connections by the tasks actually made.
        threadCount.set(Math.max(1, threads.size()));
        return threads.size() > 1;
    }

    /**
     * Ends the setup with the given state (for example 145 when the parts could not be prepared).
     */
    public final void finishWithState(int newState, boolean save, boolean interrupt) {
        // The stored error's message is kept under the new code; without a stored error, a generic
        // download-failed error is reported. Interrupting the parts is optional, and the record is
        // always saved before the report.
        running = false;
        checking = false;
        state = newState;
        info.setStatus(state);
        if (interrupt) {
            interruptTasks();
        }
        updateStatus(true);
        listener.onDownloadError(error != null ? new DownloadError(newState, error.getMessage(), error)
                : new DownloadError(newState, getContext().getString(R.string.error_download_failed)), state, 0);
        error = null;
    }

    /**
     * Asks the server for the first byte of the part's URL; true when it still answers with a
     * range (206), so several connections can be used.
     */
    public final boolean checkThread(AtomicInteger code, String url, boolean alt) {
        HttpResponse response = null;
        // A part without a URL of its own fetches the download's URL.
        if (TextUtils.isEmpty(url)) {
            url = info.getUrl();
        }
        try {
            response = new CancellableRequest(getContext(), info, url, info.getDirectory(), info.getDownloadedBytes(), info.getUsername(),
                    info.getPassword(), this, info.getUserAgent(), false, info.isProxy(), info.getReferer(), info.getRefererOrig(),
                    info.isWifiOnly(), null, info.getUseReferer(), info.getHeadersMap()).execute(url, true);
            // The response code is handed back through code even when it is not 206; any failure
            // returns false and leaves code unchanged.
            code.set(response.getCode());
            return response.getCode() == 206;
        } catch (Throwable e) {
            return false;
        } finally {
            AppUtils.closeQuietly(response);
        }
    }

    /**
     * Opens the target (or a segment file) for one part, positioned at the part's offset.
     */
    @Override
    public RandomAccessWriter openWriter(String path, String name, long offset) throws DownloadError, IOException {
        // The folder is created first. Each part gets its own writer at its own offset, so parts
        // write to the same file without sharing a position.
        new SmartFile(path).mkdirs();
        RandomAccessWriter writer = new SmartFile(path, name).openRandomAccess(getContext(), true);
        writer.seek(offset);
        return writer;
    }

    /**
     * A single (segment) task may start while no more segments than the download's connections
     * are being fetched (the asking task counts itself).
     */
    @Override
    public boolean canStart(int priority) {
        // Example: with a thread count of 3, three parts downloading (the asking part among them)
        // allow the start and four do not; a thread count of 0 or less counts as 1.
        int downloading = 0;
        for (DownloadTask3 part : subTasks) {
            if (part.isDownloading()) {
                downloading++;
            }
        }
        return downloading <= Math.max(1, info.getThreadCount());
    }

    /**
     * The record's speed-limit flag.
     */
    @Override
    public boolean isLimited() {
        return info.isSpeedLimited();
    }

    /**
     * The speed limit (KiB/s) shared by all parts, granted in windows of 100 ms.
     */
    @Override
    public synchronized int acquirePermits(int requested) {
        // A new window opens every 100 ms with a tenth of the per-second limit in bytes, so 512
        // KiB/s gives 512 * 1024 / 10 = 52428. Requests are served from that window until it is
        // empty and then get 0 until the next window opens; a limit of 0 still grants 1 byte per
        // window.
        long now = System.currentTimeMillis();
        if (now - permitWindowStart >= 100) {
            permitWindowStart = now;
            permitsLeft = Math.max(1, info.getEffectiveDownloadLimit() * 1024L / 10);
        }
        int granted = (int) Math.min(requested, permitsLeft);
        permitsLeft -= granted;
        return granted;
    }

    /**
     * State of the current 100 ms window, guarded by acquirePermits being synchronized.
     */
    public long permitWindowStart = 0L;
    public long permitsLeft = 0L;

    /**
     * A part's record changed: wake the monitor so progress is saved now.
     */
    @Override
    public void onUpdate() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public long speedSampleTime = 0L;
    public long speedSampleBytes = 0L;

    /**
     * Bytes per second over the last second or more, kept in the record.
     */
    public final synchronized long updateSpeed(long now) {
        // The first call, or a clock that went back, only takes a sample and returns the stored
        // speed. After a second or more, the speed becomes the bytes gained times 1000 over the
        // elapsed milliseconds, so 2 MiB over 2000 ms gives 1048576. Shorter gaps return the
        // stored value unchanged.
        long downloaded = info.getDownloadedBytes();
        if (speedSampleTime == 0L || now < speedSampleTime) {
            speedSampleTime = now;
            speedSampleBytes = downloaded;
            return info.getSpeed();
        }
        long elapsed = now - speedSampleTime;
        if (elapsed >= 1000L) {
            info.setSpeed(Math.max(0L, (downloaded - speedSampleBytes) * 1000L / elapsed));
            speedSampleTime = now;
            speedSampleBytes = downloaded;
        }
        return info.getSpeed();
    }

    /**
     * Divides the wait of getWaitTime among the connections.
     */
    public final float calcFactor(int connections) {
        // At least 1, so a thread count of 0 never leads to a division by zero in getWaitTime.
        return Math.max(1, connections);
    }

    public final boolean isAllFinished() {
        return allFinished();
    }

    /**
     * Delegates to canRestart; for code 0 this means that no part is active.
     */
    public final boolean checkRetry(int code) {
        return canRestart(code);
    }

    /**
     * A stop of the whole download is reported once no part is active any more.
     */
    public final boolean canStop() {
        return noneActive();
    }

    /**
     * These errors end the download as a whole (it is started again later) instead of retrying
     * the part: the network is not allowed, the connection is gone, the storage is full.
     */
    public final boolean shouldRetry(int code) {
        return code == 128 || code == 148 || code == 157;
    }

    /**
     * Cancels every part, last one first; a part that fails to cancel does not stop the loop.
     */
    public final void interruptSegments(boolean report) {
        for (int i = subTasks.size() - 1; i >= 0; i--) {
            try {
                subTasks.get(i).cancel();
            } catch (Throwable ignored) {
            }
        }
    }

    public final void interruptTasks() {
        interruptSegments(false);
    }

    public final void clearTasks() {
        queue.clear();
    }

    public final void onInterrupt() {
        interruptTasks();
    }

    /**
     * Saves the record and the parts' progress after the download stopped (paused, cancelled or
     * failed), and tells the owner the task has ended.
     */
    public final void updateStatus(boolean failed) {
        // The parts' own counters are put after the pending entries, so for the same id the part's
        // value wins. Setting stopped and waking the lock makes the monitor return, and from then
        // on onError ignores errors.
        running = false;
        checking = false;
        info.setStatus(state);
        Map saved = new HashMap<>();
        synchronized (pendingThreads) {
            saved.putAll(pendingThreads);
            pendingThreads.clear();
        }
        try {
            for (DownloadTask3 part : subTasks) {
                ThreadInfo thread = part.getThreadInfo();
                if (thread != null) {
                    saved.put(thread.getId(), thread.getDownloaded());
                }
            }
            if (saved.size() > 0) {
                manager.updateThreadsFinished(info.getKey(), saved);
            }
            manager.updateDownloadInfo(info);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        stopped.set(true);
        synchronized (lock) {
            lock.notifyAll();
        }
        if (taskListener != null) {
            taskListener.onTaskFinished(key, this);
        }
    }

    public final void updateListenerState(boolean failed) {
        updateStatus(failed);
    }

    public final void cleanup() {
        cleanup(false);
    }

    /**
     * Cancels the connect request and every part and clears the run flags; the state and the
     * record are left to the caller.
     */
    public final void cleanup(boolean failed) {
        running = false;
        checking = false;
        started = false;
        if (task != null) {
            task.cancel();
        }
        interruptTasks();
    }

    /**
     * Ends the attempt as paused: the work is cancelled, the state set to 106, the record and part
     * progress saved, and the listener told.
     */
    public final void onPaused() {
        cleanup();
        state = 106;
        info.setStatus(state);
        updateStatus(false);
        listener.onPause();
    }

    /**
     * Pauses the connect step and every part; each part reports its pause, and the last one
     * reports the download paused.
     */
    public final void setPaused(boolean paused) {
        // Passing false only clears the flag; nothing is resumed here.
        pausedFlag.set(paused);
        if (!paused) {
            return;
        }
        if (task != null) {
            task.pause();
        }
        boolean anyActive = false;
        for (DownloadTask3 t : this.subTasks) {
            anyActive |= t.isActive();
            t.pause();
        }
        // When no part was active and the download is in 104 or 131, no part will report the
        // pause, so it is reported here.
        if (!anyActive && (state == 104 || state == 131)) {
            onPaused();
        }
    }

    /**
     * Reports a cancel that no part will report (the download was not transferring).
     */
    public final void notifyStateChanged() {
        // While connecting (101 to 103) the connect task reports the cancel itself.
        if (state >= 101 && state <= 103) {
            return;
        }
        state = 107;
        info.setStatus(state);
        updateStatus(false);
        listener.onCancel();
    }

    /**
     * Called by the monitor: with no part active and a waiting retry or a stored error, onComplete
     * resubmits the retry or reports the error.
     */
    public final void processQueue() {
        if (noneActive() && (queue.size() > 0 || error != null)) {
            onComplete();
        }
    }

    /**
     * Runs decryptFile and turns a DownloadException into a DownloadError with the same code and
     * message, which onComplete catches.
     */
    public final void applyKey(Map map) {
        try {
            decryptFile(map);
        } catch (DownloadError e) {
            throw e;
        } catch (DownloadException e) {
            throw new DownloadError(e.getCode(), e.getMessage(), e);
        }
    }

    public final void applyWithoutKey() {
        decodeContent();
    }

    /**
     * An unknown total becomes the downloaded bytes; the finish time is stamped and the remaining
     * time set to 0.
     */
    public final void prepareFinish() {
        running = false;
        checking = false;
        if (info.getTotalSize() <= 0) {
            info.setTotalSize(info.getDownloadedBytes());
        }
        info.setFinishedTime(System.currentTimeMillis());
        info.setEstimatedRemaining(0L);
    }

    /**
     * Marks the download finished (105), saves the record and reports it.
     */
    public final void finishDownload(boolean saveDb) {
        // The flags are set and the lock woken before finish, so the monitor exits; the listener's
        // final progress comes after the record has been saved.
        state = 105;
        done.set(true);
        finished.set(true);
        synchronized (lock) {
            lock.notifyAll();
        }
        finish(saveDb);
        listener.onProgress(info.getTotalSize(), info.getDownloadedBytes(), info.getFinishedTime());
    }

    /**
     * Gives every part of an encrypted stream the key and IV of the download when it has none.
     */
    public final void prepareThreads(Map keys) {
        // Nothing is done unless the record holds a key or an IV.
        if (keys == null || (TextUtils.isEmpty((CharSequence) keys.get("key")) && TextUtils.isEmpty((CharSequence) keys.get("iv")))) {
            return;
        }
        for (DownloadTask3 part : subTasks) {
            ThreadInfo thread = part.getThreadInfo();
            if (thread != null && TextUtils.isEmpty(thread.getM3u8Key())) {
                thread.setM3u8Key((String) keys.get("key")).setM3u8Iv((String) keys.get("iv"));
                manager.updateThread(thread, info);
            }
        }
    }

    /**
     * Joins the segment files of a stream into the target file (state 144), then deletes them (151).
     */
    public final void prepareMerge() {
        if (!info.isStreaming()) {
            return;
        }
        try {
            List threads = manager.getThreadInfos(info.getKey());
            // The segment files go once they stand in the target file, as in processTask.
            removeFiles(151, downloadThreads(threads, new SmartFile(info.getDirectory(), info.getFileName()), new AtomicLong(), true), true, new AtomicLong());
        } catch (IOException e) {
            // Only an IOException becomes a 145 error here; other exceptions pass unchanged to
            // runDownload.
            throw new DownloadError(145, e);
        }
    }

    /**
     * Every stage reports its percent to the listener through this one call.
     */
    public final void reportProgress(int stage, float progress) {
        listener.onProgressUpdate(stage, progress);
    }

    /**
     * A stop is handled as a pause, through setPaused(true).
     */
    @Override
    public void stop() {
        pause();
    }

    /**
     * Shuts everything down and drops waiting retries; no state is saved or reported.
     */
    @Override
    public void release() {
        kill();
        queue.clear();
    }

    /**
     * Returns -1 when the record does not know its size.
     */
    @Override
    public long getLength() {
        return info.getTotalSize() > 0 ? info.getTotalSize() : -1L;
    }

    public final void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * The processing after the transfer has ended: the download is complete.
     */
    public final void setFinished(boolean finished) {
        if (finished) {
            prepareFinish();
            finishDownload(true);
        } else {
            this.finished.set(false);
        }
    }

    /**
     * Joins a video and an audio file into one (FFmpeg), in the output directory.
     */
    public final SmartFile combineFiles(SmartFile video, SmartFile audio) throws IOException {
        // convert returns null for an in-place output, and the output path itself is then
        // returned. IOExceptions pass unchanged, while other exceptions are wrapped in an
        // IOException.
        SmartFile output = new SmartFile(AppUtils.getOutputDir(getContext()), info.getKey() + "_ofile.mp4");
        try {
            SmartFile result = convert(video, audio, new ArrayList<>(), new ArrayList<>(), output, new AtomicLong());
            return result != null ? result : output;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes the FFmpeg concat list: one "file '<path>'" line per part, quotes escaped.
     */
    public final void writeConcatList(SmartFile listFile, List items) throws IOException {
        // Each single quote is closed, escaped and reopened, so /a/it's.ts becomes file
        // '/a/it'\''s.ts'. The list is written as UTF-8.
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            String path = item instanceof SmartFile ? ((SmartFile) item).getAbsolutePath() : String.valueOf(item);
            builder.append("file '").append(path.replace("'", "'\\''")).append("'\n");
        }
        OutputStream out = listFile.openOutputStream();
        try {
            out.write(builder.toString().getBytes("UTF-8"));
        } finally {
            AppUtils.closeQuietly(out);
        }
    }

    /**
     * Throws any throwable without declaring it; the return type lets callers write
     * "throw rethrowUnchecked(e)".
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
