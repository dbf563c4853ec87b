package app.core;

import android.content.Context;
import android.text.TextUtils;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Runs a multi-segment download: tracks progress and speed, handles segment errors and
// retries, and decrypts or decodes the finished file.
public class DownloadTaskImpl implements DownloadTask, DownloadWorker.Callback, SegmentTask.TaskListener {
    public DownloadWorker worker;
    public volatile int state;
    public ExecutorService downloadExecutor;
    public ExecutorService callbackExecutor;
    public ExecutorService segmentExecutor;
    public DownloadException lastError;
    public final TaskQueue queue = new TaskQueue();
    public final Map<Integer, Long> lengths = new HashMap<>();
    public boolean rangeUnsatisfiable = false;
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public boolean retrying = false;
    public final TreeMap<Integer, Float> progressByIndex = new TreeMap<>();
    public boolean interruptOnCancel = false;
    public final Map<Integer, Long> bytesByIndex = new TreeMap<>();
    public final Object lock = new Object();
    public boolean rangeUnknown = false;
    public boolean singleStream = false;
    public long speedWindowStart = 0L;
    public int speedWindowCount = 0;
    public boolean resumed = false;
    public final AtomicBoolean progressReported = new AtomicBoolean(false);
    public final DownloadRequest request;
    public final WeakReference contextRef;
    public final DownloadCallback listener;
    public final FilterRepository repository;
    public final List<SegmentTask> segments;
    public final DownloadInfo downloadInfo;

    public static class WrappedException extends Exception {
        public WrappedException(Throwable e) {
            super(e);
        }
    }

    /**
     * Sums the known lengths of every segment with a lower index, taking both the recorded lengths
     * and the live segments, and skipping lengths of zero or less. For example, recorded {0:100,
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
            for (SegmentTask t : this.segments) {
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
        return this.downloadInfo.ۦۨۨ();
    }

    @Override
    public void onError(DownloadException error, int errorCode, SegmentTask task) {
        // Once a stop has been recorded, later segment errors are ignored, so the first stop error
        // is the one kept.
        if (this.stopped.get()) {
            return;
        }
        // This flag is never cleared here, so a single 416 affects every later retry decision.
        if (error.getHttpCode() == 416) {
            this.rangeUnsatisfiable = true;
        }
        // On a stop request or a fatal error, abort every segment, last one first.
        try {
            if (errorCode == 157 || AppUtils.isFatalCode(error.getErrorCode())) {
                for (int i = this.segments.size() - 1; i >= 0; i--) {
                    try {
                        this.segments.get(i).abort();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // A stop request records its error and returns before any retry logic runs.
        if (errorCode == 157) {
            this.lastError = error;
            this.stopped.set(true);
            interruptSegments(false);
            return;
        }
        // Only the first recoverable error changes the state and notifies the listener. Later
        // ones, while retrying is set, fall through and only update lastError.
        boolean recoverable = shouldRetry(error.getErrorCode());
        if (recoverable && !this.retrying) {
            this.retrying = true;
            this.state = errorCode;
            this.downloadInfo.ۦۨۜ(this.state);
            // This branch falls back to one segment only when the server rejected a range, more
            // than one segment exists, and no total length is known.
            if (!this.downloadInfo.ۥۡۧۗ() && this.segments.size() > 1 && this.rangeUnsatisfiable
                    && !this.downloadInfo.ۦۛۜ() && this.downloadInfo.ۦۘۤ() <= 0L) {
                this.downloadInfo.ۦۡۛ(false, false);
                this.downloadInfo.ۦۨۙ(1, false).ۦۡۡ(false).ۦۦ۫(false).ۦۧۢ(true);
                this.listener.notifyCount(1, false);
                this.repository.resetState(this.downloadInfo.ۦۛ۠());
            }
            updateStatus(true);
            this.listener.onError(error, errorCode, 0);
        } else if (!recoverable && task != null && error.getHttpCode() != 416 && error.getHttpCode() != 429
                && error.getHttpCode() != 509 && AppUtils.isRetryable(error.getErrorCode())
                && !AppUtils.isFileValid(this.downloadInfo.ۦۛۢ(), this.downloadInfo.ۦۙ۠(), this.downloadInfo.ۦۙۚ())
                && !AppUtils.isSameUrl(this.downloadInfo.ۦۛۢ(), this.downloadInfo.ۦۙ۠())
                && this.downloadInfo.ۦۡ۬(getContext()) && !this.singleStream) {
            // Retry the failed segment now, or queue it for later.
            if (task.canRetry()) {
                try {
                    // The retry delay is never below 3000 ms.
                    task.withPriority(Math.max(task.getRetryDelay(), 3000));
                    this.queue.addTask(task.getIndex());
                    task.setFuture(this.segmentExecutor.submit(task));
                } catch (Throwable th) {
                    // If submitting fails, the task stays queued, added only if its index is not
                    // already there.
                    if (!this.queue.contains(task.getIndex())) {
                        this.queue.put(task.getIndex(), task);
                    }
                }
            } else if (!this.queue.contains(task.getIndex())) {
                this.queue.put(task.getIndex(), task);
            }
        } else if (this.lastError == null || !AppUtils.isFatalCode(error.getErrorCode())) {
            this.lastError = error;
        }
    }

    @Override
    public synchronized void onProgress(int id, long completed, long total, long downloaded, long totalSize, long delta) {
        this.progressReported.set(true);
        if (this.downloadInfo.ۦۘ۠() > 0L) {
            // This is clamped to 1.0, and is 0 when the total is unknown. For example, 250 of 1000
            // gives 0.25.
            float p = total > 0L ? completed >= total ? 1.0f : (float) ((double) completed / total) : 0.0f;
            this.progressByIndex.put(id, p);
        }
        long now = System.currentTimeMillis();
        updateSpeed(now);
        if (this.singleStream) {
            if (this.downloadInfo.ۦۛۥ() > 0) {
                // The first call only opens the estimate window and records the starting count.
                // The estimate stays -1 until the count has risen.
                if (this.speedWindowStart == 0L) {
                    this.speedWindowStart = now;
                    this.speedWindowCount = this.downloadInfo.ۦۛ۬();
                    this.downloadInfo.ۦۦۜ(-1L);
                } else {
                    int cur = this.downloadInfo.ۦۛ۬();
                    int delta2 = cur - this.speedWindowCount;
                    int remaining = this.downloadInfo.ۦۛۥ() - cur;
                    long elapsed = now - this.speedWindowStart;
                    if (delta2 > 0 && elapsed > 0L) {
                        // This projects the observed rate over the remainder. For example, 10 done
                        // in 5000 ms with 40 left gives 40 * 5000 / 10 = 20000 ms. The int is
                        // widened to long before the multiplication.
                        this.downloadInfo.ۦۦۜ(remaining * elapsed / delta2);
                    } else {
                        this.downloadInfo.ۦۦۜ(-1L);
                    }
                }
            } else {
                this.downloadInfo.ۦۦۜ(-1L);
            }
        }
        DownloadInfo info = this.downloadInfo;
        info.ۦۥۚ(info.ۦۗ۟() + delta);
        this.bytesByIndex.put(id, completed);
        this.listener.onProgressDetails(downloaded, totalSize, this.progressByIndex, delta, this.downloadInfo.ۦۖۘ(), this.downloadInfo.ۦۘ۟());
    }

    @Override
    public synchronized OutputFileWriter openOutput(String dir, String name, long totalLength) throws DownloadException, IOException {
        // The directory must exist before the writer opens. The file is then sized to the full
        // length so segments can write at their own offsets.
        new SmartFile(dir).mkdirs();
        OutputFileWriter fileOutputWriter = new SmartFile(dir, name).openWriter(getContext(), true);
        fileOutputWriter.setLength(totalLength);
        return fileOutputWriter;
    }

    @Override
    public long getSpeed() {
        return updateSpeed(System.currentTimeMillis());
    }

    @Override
    public boolean isPreviousDone(int index) {
        // Index 0 has no predecessor. When there is a single stream or the range is unknown,
        // ordering is not enforced, so this returns true.
        if (!this.singleStream && !this.rangeUnknown && index != 0) {
            int previous = index - 1;
            Long prev = this.lengths.get(previous);
            if (prev != null && prev > 0L) {
                return true;
            }
            // Only the first live segment with the previous index is consulted.
            for (SegmentTask t : this.segments) {
                if (t.getIndex() == previous) {
                    return t.getLength() > 0L;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void pause() {
        for (SegmentTask t : this.segments) {
            t.pause();
        }
    }

    @Override
    public void resume() {
        for (SegmentTask t : this.segments) {
            t.resume();
        }
    }

    @Override
    public void cancel() {
        for (SegmentTask t : this.segments) {
            t.cancel();
        }
    }

    @Override
    public void restart() {
        // Nothing is reported unless the task is still running.
        if (isRunning()) {
            if (this.stopped.get()) {
                this.retrying = false;
                this.resumed = false;
                this.state = 157;
                this.downloadInfo.ۦۨۜ(this.state);
                // When both exceed 4, the value is capped at 4 before the error is reported.
                if (this.segments.size() > 4 && this.downloadInfo.ۦۚۛ() > 4) {
                    this.downloadInfo.ۦۨۘ(4);
                }
                updateStatus(true);
                this.listener.onError(this.lastError != null ? new DownloadException(this.lastError)
                        : new DownloadException(157, getContext().getString(R.string.ۦۖ۫)), this.state, 0);
            } else {
                this.retrying = false;
                this.resumed = false;
                this.state = 106;
                this.downloadInfo.ۦۨۜ(this.state);
                updateStatus(true);
                this.listener.onCancelled();
            }
        }
    }

    @Override
    public void stop() {
        if (canStop()) {
            this.retrying = false;
            this.resumed = false;
            // Running tasks are interrupted before the task list is cleared, so none keeps writing
            // after the stopped state is set.
            if (this.interruptOnCancel) {
                interruptTasks();
            }
            clearTasks();
            this.state = 107;
            this.downloadInfo.ۦۨۜ(this.state);
            updateStatus(false);
            this.listener.onStopped();
        }
    }

    @Override
    public void startDownload() {
        getDownloadExecutor().execute(() -> doDownload());
    }

    public final void decryptFile(Map<String, String> advancedConfig) throws DownloadException {
        SmartFile outFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            DownloadInfo info = this.downloadInfo;
            // The state is stored before any file is opened, so a failure below is recorded
            // against this state.
            this.state = 170;
            info.ۦۨۜ(170);
            this.repository.updateState(this.downloadInfo.ۦۛ۠(), this.state);
            SmartFile input = new SmartFile(this.downloadInfo.ۦۗۛ(), this.downloadInfo.ۦۘۗ());
            outFile = new SmartFile(this.downloadInfo.ۦۗۛ(), AppUtils.resolveFilePath(getContext(), this.downloadInfo, false));
            CountingInputStream counter = new CountingInputStream(input.openInputStream());
            // The counter sits under the decompressor, so progress tracks compressed bytes read
            // against the file size on disk.
            if ("gzip".equalsIgnoreCase(this.downloadInfo.ۦۗۨ())) {
                inputStream = new GZIPInputStream(counter);
            } else if ("deflate".equalsIgnoreCase(this.downloadInfo.ۦۗۨ())) {
                inputStream = new InflaterInputStream(counter, new Inflater(true));
            } else {
                inputStream = counter;
            }
            outputStream = outFile.openOutputStream();
            byte[] buffer = new byte[8192];
            long totalLength = input.getSize(false);
            String key = advancedConfig.get("key");
            String iv = advancedConfig.get("iv");
            String algo = AppUtils.defaultIfEmpty(advancedConfig.get("algo"), "AES");
            String trans = AppUtils.defaultIfEmpty(advancedConfig.get("trans"), "AES/CTR/NoPadding");
            // The IV and key are given as hex strings.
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
                byte[] plainBytes = cipher.update(buffer, 0, length);
                // Cipher.update may return null when it has too little input to produce output.
                if (plainBytes != null) {
                    outputStream.write(plainBytes, 0, plainBytes.length);
                }
                long now = System.currentTimeMillis();
                // Progress is reported at most once a second. The first read reports at once
                // because lastProgressAt starts at 0.
                if (now - lastProgressAt >= 1000L) {
                    float progress;
                    if (totalLength > 0L) {
                        // Integer division runs before the float conversion, so progress moves in
                        // whole percent. For example, 4 MB read of 16 MB gives 25.
                        progress = counter.getBytesRead() * 100L / totalLength;
                    } else {
                        progress = 0.0f;
                    }
                    if (progress > 100.0f) {
                        progress = 100.0f;
                    }
                    this.listener.reportProgress(progress);
                    lastProgressAt = now;
                }
            }
            try {
                // Any output the cipher still holds is written here.
                byte[] finalBytes = cipher.doFinal();
                if (finalBytes != null) {
                    outputStream.write(finalBytes, 0, finalBytes.length);
                }
            } catch (Throwable ignored) {
            }
            // The input is committed before the download's recorded path is switched to the output
            // file.
            input.commit();
            if (!outFile.isSamePath(input.getPath())) {
                String oldDir = this.downloadInfo.ۦۗۛ();
                String oldName = this.downloadInfo.ۦۘۗ();
                this.downloadInfo.ۦۤۜ(outFile.getFilePath());
                this.downloadInfo.ۦۥۢ(outFile.getPath());
                // The output file is now the download's file and must not be deleted on error.
                outFile = null;
                this.repository.update(this.downloadInfo);
                AppUtils.moveFile(oldDir, oldName, true);
                this.listener.onFinished(this.downloadInfo.ۦۗۛ(), this.downloadInfo.ۦۘۗ(), this.downloadInfo.ۦۛ۟());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A partial output is removed, and every failure is reported as code 171. Both streams
            // are closed in finally on success and failure alike.
            AppUtils.deleteQuietly(outFile);
            throw new DownloadException(171, e);
        } finally {
            AppUtils.closeQuietly(inputStream);
            AppUtils.closeQuietly(outputStream);
        }
    }

    public final void decodeContent() {
        // Decoding runs only for gzip or deflate content, compared without case.
        if (!this.downloadInfo.ۥۡۧۗ() && AppUtils.equalsAny(this.downloadInfo.ۦۗۨ(), "gzip", "deflate")) {
            SmartFile input = null;
            SmartFile outFile = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                try {
                    input = new SmartFile(this.downloadInfo.ۦۗۛ(), this.downloadInfo.ۦۘۗ());
                    outFile = new SmartFile(this.downloadInfo.ۦۗۛ(), AppUtils.resolveFilePath(getContext(), this.downloadInfo, false));
                    CountingInputStream counter = new CountingInputStream(input.openInputStream());
                    if ("gzip".equalsIgnoreCase(this.downloadInfo.ۦۗۨ())) {
                        inputStream = new GZIPInputStream(counter);
                    } else {
                        // Inflater(true) reads raw deflate data without a zlib header.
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
                                progress = counter.getBytesRead() * 100L / totalLength;
                            } else {
                                progress = 0.0f;
                            }
                            if (progress > 100.0f) {
                                progress = 100.0f;
                            }
                            this.listener.reportDecodeProgress(progress);
                            lastProgressAt = now;
                        }
                    }
                    input.commit();
                    if (!outFile.isSamePath(input.getPath())) {
                        String oldDir = this.downloadInfo.ۦۗۛ();
                        String oldName = this.downloadInfo.ۦۘۗ();
                        this.downloadInfo.ۦۤۜ(outFile.getFilePath());
                        this.downloadInfo.ۦۥۢ(outFile.getPath());
                        // Clearing this keeps the now-current file from being deleted if a later
                        // step throws.
                        outFile = null;
                        this.repository.update(this.downloadInfo);
                        AppUtils.moveFile(oldDir, oldName, true);
                        this.listener.onFinished(this.downloadInfo.ۦۗۛ(), this.downloadInfo.ۦۘۗ(), this.downloadInfo.ۦۛ۟());
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    AppUtils.deleteQuietly(outFile);
                    // Decoding failed: fall back to the undecoded file under its content name.
                    if (input != null) {
                        String resolvedName = AppUtils.resolveContentName(this.downloadInfo.ۦۗۨ(), input.getPath());
                        // The fallback name is applied only when it differs from the input path
                        // and the input accepts it as its own path.
                        if (!AppUtils.equalsAny(resolvedName, input.getPath()) && input.isSamePath(resolvedName)) {
                            this.downloadInfo.ۦۥۢ(resolvedName);
                            this.downloadInfo.ۦۧ۬(1);
                            this.repository.update(this.downloadInfo);
                            this.listener.onFinished(this.downloadInfo.ۦۗۛ(), this.downloadInfo.ۦۘۗ(), this.downloadInfo.ۦۛ۟());
                        }
                    }
                }
            } finally {
                AppUtils.closeQuietly(inputStream);
                AppUtils.closeQuietly(outputStream);
            }
        }
    }

    public void startWorker() {
        getCallbackExecutor().execute(() -> doWork());
    }

    public final void startRunnable() {
        // Resetting the window start makes the remaining-time estimate restart from this run.
        this.speedWindowStart = 0L;
        this.downloadInfo.ۦۤۤ(System.currentTimeMillis());
        Context context = getContext();
        DownloadInfo info = this.request.getInfo();
        String url = this.request.getInfo().ۦۛۢ();
        String fileDir = this.request.getInfo().ۦۗۛ();
        long totalLength = this.request.getInfo().ۦۘۤ();
        String accept = this.request.getInfo().ۦۛۘ();
        String contentType = this.request.getInfo().ۦۙۨ();
        String location = this.request.getInfo().ۦۛۖ();
        boolean resumable = this.request.getInfo().ۦ۠ۜ();
        String md5 = this.request.getInfo().ۦۙ۠();
        String sha1 = this.request.getInfo().ۦۙۚ();
        boolean forceRange = this.request.getInfo().ۦۡۦ();
        // A name is suggested only when no file name is set yet.
        String suggestedName = TextUtils.isEmpty(this.request.getInfo().ۦۘۗ())
                ? AppUtils.defaultIfEmpty(this.request.getInfo().ۦۙ۬(), this.request.getInfo().ۦۙ۫()) : null;
        int threadCount = this.request.getInfo().ۦۛۗ();
        Map headers = this.request.getInfo().ۦۖۗ();
        this.worker = new CancellableRequest(context, info, url, fileDir, totalLength, accept, contentType, this, location,
                false, resumable, md5, sha1, forceRange, suggestedName, threadCount, headers);
        // The request runs on the callback executor, while doDownload runs on the download
        // executor.
        getCallbackExecutor().execute(this.worker);
    }
}
