/*
 * Runs one download thread or one stream segment from start to finish. run() marks the task busy,
 * waits out its delay and, for single tasks, its admission by the listener, then calls doDownload.
 * doDownload builds each HTTP request, tries other URLs, referers and headers when a reply is
 * unusable, checks the status code and byte range, and passes the body to openAndWrite.
 * openAndWrite opens a RandomAccessWriter at the computed offset, and writeBody streams into it.
 * Other threads steer the work through the atomic command, state and event flags and by closing
 * call, future and inputStream; the worker polls these and turns them into a DownloadError that
 * handleError reports to the listener.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Command codes: 107 cancel, 106 pause, 100 stop while idle.
 * State codes: 0 idle, 104 downloading, 105 finished, otherwise the last error code.
 */
public abstract class AbstractDownloadTask implements DownloadTask3 {
    /**
     * Held weakly so the task does not keep the context alive; getContext() falls back to the
     * application context once it is cleared.
     */
    public final WeakReference<Context> contextRef;
    public final DownloadInfo downloadInfo;
    public final int threadCount;
    public final ThreadInfo threadInfo;
    public final DownloadTask3.Listener listener;
    /**
     * Set from other threads by onNetworkChanged, onConnectionLost and onTimeout. checkControl
     * reads and clears these flags at the start of doDownload and before every chunk in writeBody.
     */
    public final AtomicBoolean networkChanged = new AtomicBoolean(false);
    public final AtomicBoolean connectionLost = new AtomicBoolean(false);
    public final AtomicBoolean timeoutOccurred = new AtomicBoolean(false);
    /**
     * Written by run() and handleError(); read by isDownloading, isScheduled, isFinished and
     * isActive. After an error it holds that error's code, so none of those checks match.
     */
    public final AtomicInteger state = new AtomicInteger(0);
    /**
     * Written by cancel, pause, resume, cancelOrPause and cancelIfIdle from any thread. It is
     * polled by run() before starting and by checkCancelOrPause during every wait and chunk.
     */
    public final AtomicInteger command = new AtomicInteger(0);
    /**
     * Non-null only while writeBody is streaming, which cleans it up in its finally. Closing it
     * from another thread makes a blocked read fail, so the loop reaches its checks. cancelOrPause
     * and cancelIfIdle also treat null as "not streaming yet".
     */
    public InputStream inputStream;
    /**
     * Counts the replies that came back 200 when 206 was expected. The fifth such reply raises
     * error 127.
     */
    public int retryCount = 0;
    /**
     * Budget for generic retries in doDownload's outer catch. It counts down from 4, so the fifth
     * failure in a row is thrown. run() and the step just before openAndWrite both reset it.
     */
    public int retries = 4;
    public String userAgent;
    /**
     * This thread's share, from 0 to 100. updateProgress uses it as the base for the deltas it
     * adds to downloadInfo.
     */
    public int progress;
    /**
     * The HTTP call in flight. Each executeRequest replaces it, and cancel or pause cancels it to
     * break a blocking request.
     */
    public Cancelable call;
    public Future future;

    /**
     * The initial progress also covers resumed threads. It is taken from the bytes already stored,
     * so later updateProgress deltas start from the right base.
     */
    public AbstractDownloadTask(Context context, DownloadInfo downloadInfo, int threadCount,
                                ThreadInfo threadInfo, DownloadTask3.Listener listener, String userAgent) {
        this.contextRef = new WeakReference<>(context);
        this.downloadInfo = downloadInfo;
        this.threadCount = threadCount;
        this.threadInfo = threadInfo;
        this.listener = listener;
        this.userAgent = userAgent;
        if (threadInfo.getFileSize() > 0) {
            // Examples: getDownloaded()=250 and getFileSize()=1000 give 25. Values at or above getFileSize() cap at 100.
            // getFileSize() of 0 or less gives 0 and avoids dividing by zero.
            this.progress = threadInfo.getDownloaded() >= threadInfo.getFileSize() ? 100
                    : (int) ((threadInfo.getDownloaded() * 100) / threadInfo.getFileSize());
        } else {
            this.progress = 0;
        }
    }

    /**
     * The command is set before anything is closed. When the worker wakes on the failed call or
     * the closed stream, checkCancelOrPause then reports 107 instead of an I/O error. Failures
     * while cancelling are swallowed, and the fields are nulled so a second call does nothing to
     * them.
     */
    @Override
    public void cancel() {
        command.set(107);
        if (this.call != null) {
            try {
                this.call.cancel();
            } catch (Throwable ignored) {
            }
            this.call = null;
        }
        if (this.future != null) {
            try {
                this.future.cancel(true);
            } catch (Throwable ignored) {
            }
            this.future = null;
        }
        AppUtils.closeQuietly(this.inputStream);
    }

    /**
     * Mirrors cancel() with code 106. checkCancelOrPause saves progress first, and run() maps the
     * resulting error to listener.onPause().
     */
    @Override
    public void pause() {
        command.set(106);
        if (this.call != null) {
            try {
                this.call.cancel();
            } catch (Throwable ignored) {
            }
            this.call = null;
        }
        if (this.future != null) {
            try {
                this.future.cancel(true);
            } catch (Throwable ignored) {
            }
            this.future = null;
        }
        AppUtils.closeQuietly(inputStream);
    }


    /**
     * Clears a pause or stop command, so the task can be run again.
     */
    @Override
    public void resume() {
        // Only the command is reset. state keeps its last value, for example 106, until run() sets
        // 104 again.
        command.set(0);
    }

    @Override
    public void stop() {
        // Both stop and abort go through cancel(), so a running task reports a cancel (107), not a
        // pause.
        cancel();
    }

    @Override
    public void abort() {
        cancel();
    }

    @Override
    public boolean isActive() {
        // True while running (104), or while idle (0) with a future that is set and not cancelled.
        return isScheduled() || isDownloading();
    }

    /**
     * 5 to 10 seconds, like the wait between the retries inside doDownload.
     */
    @Override
    public int getRetryDelay() {
        // For example, randomBetween returning 150 gives 150 * 50 = 7500 ms.
        return AppUtils.randomBetween(100, 200) * 50;
    }

    @Override
    public ThreadInfo getFirstThreadInfo() {
        return threadInfo;
    }

    /**
     * A single task downloads one segment file of a stream on its own (FileTask); the others
     * write one range of the target file.
     */
    public boolean isSingleTask() {
        return this instanceof FileTask;
    }

    /**
     * Milliseconds to wait before the request is sent: a retried task is given its delay as
     * priority.
     */
    public int getTimeout() {
        return getPriority();
    }

    @Override
    public void run() {
        // Exits without calling the listener when a stop command is already set. A leftover 104 is
        // put back to 0, so isDownloading and isScheduled stop reporting the task.
        if (command.get() == 107 || command.get() == 106 || command.get() == 100) {
            if (state.get() == 104) {
                state.set(0);
            }
            return;
        }

        try {
            // A future that was cancelled before the task started also ends the run without a
            // callback. A failure while checking it is ignored, and the run goes on.
            if (future != null && future.isCancelled()) {
                if (state.get() == 104) {
                    state.set(0);
                }
                return;
            }
        } catch (Throwable ignored) {
        }
        // State becomes 104 before onPrepare and before the delays, so isActive reports the task
        // during the waits.
        state.set(104);
        onPrepare(threadInfo, downloadInfo);
        try {
            checkCancelOrPause();
            try {
                // Waited in 50 ms slices on this object's monitor, with a command check before
                // each slice, so pause or cancel takes effect within about one slice. For example,
                // 1000 gives 20 slices; any value under 50 gives none.
                int timeoutMs = getTimeout();
                for (int i = 0; i < timeoutMs / 50; i++) {
                    checkCancelOrPause();
                    synchronized (AbstractDownloadTask.this) {
                        try {
                            wait(50);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            if (isSingleTask()) {
                // Single tasks poll listener.canStart with their priority every 50 ms until
                // admitted. A pause or cancel leaves the loop through the exception thrown by
                // checkCancelOrPause.
                while (!listener.canStart(getPriority())) {
                    checkCancelOrPause();
                    synchronized (AbstractDownloadTask.this) {
                        try {
                            wait(50);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            checkCancelOrPause();
            // Each run starts with a full retry budget, whatever earlier runs used.
            retryCount = 0;
            retries = 4;
            // A normal return from doDownload counts as success, including the empty-file case
            // after a 416 reply.
            doDownload(false);
            // Taken on the listener, the same lock that handleError and the rate limiter in
            // writeBody use. Completion bookkeeping and onComplete therefore never overlap those
            // calls; the inner lock is reentrant.
            synchronized (listener) {
                state.set(105);
                // Sets end to getDownloaded()-1 and fileSize to getDownloaded(). For example, 500 gives 499 and 500, the
                // same count-minus-one pattern as below.
                if (this instanceof FileTask && downloadInfo.getTotalSize() <= 0) {
                    threadInfo.setEnd(threadInfo.getDownloaded() - 1);
                    threadInfo.setFileSize(threadInfo.getDownloaded());
                    try {
                        onThreadComplete(threadInfo, downloadInfo);
                    } catch (Throwable ignored) {
                    }
                } else if (isSingleTask() && threadInfo.getFileSize() <= 0) {
                    // A segment whose size was unknown takes its downloaded count as its size and
                    // gets its position from listener.getLengthBefore, then is stored. For
                    // example, 500 bytes with start and end both 0 become start 0, end 499.
                    long completeLen = threadInfo.getDownloaded();
                    if (completeLen > 0) {
                        setLength(completeLen);
                        threadInfo.setFileSize(completeLen).setPosition(listener.getLengthBefore(threadInfo.getId()));
                        if (threadInfo.getStart() <= 0 && threadInfo.getEnd() <= 0) {
                            threadInfo.setStart(0).setEnd(completeLen - 1);
                        }
                        DownloadManager.getInstance().getDatabase().updateThread(threadInfo, downloadInfo);
                    }
                }
                // The segment counter grows by one for each single task that finishes.
                if (isSingleTask()) {
                    downloadInfo.addDownloadedSegments(1);
                }
                synchronized (listener) {
                    listener.onComplete();
                }
            }
        } catch (DownloadError downloadError) {
            // Once a pause or cancel has been requested, any error, such as a 108 from a closed
            // stream, is replaced by the command's own error. The listener sees onPause or
            // onCancel, and a stop command (100) is reported as a pause.
            if (command.get() == 107) {
                handleError(new DownloadError(107, getContext().getString(R.string.download_cancelled)));
            } else if (command.get() == 106 || command.get() == 100) {
                handleError(new DownloadError(106, getContext().getString(R.string.download_paused)));
            } else {
                handleError(downloadError);
            }
        } finally {
            // Reached on every outcome once state was set to 104. A later cancel or pause then
            // finds no stale call or future to cancel.
            call = null;
            future = null;
        }
    }

    public abstract void onPrepare(ThreadInfo threadInfo, DownloadInfo downloadInfo);

    /**
     * Returns true when the range check is turned off, when the content length equals the bytes
     * still due, or when no usable Range was sent. Otherwise it compares the Content-Range text
     * with the Range that was sent. A mismatch with no Content-Range header returns false.
     */
    public final boolean isRangeValid(HttpResponse httpResponse, boolean previewTight) {
        if (AppUtils.getSettings(getContext()).isSkipRangeCheck()) return true;

        final long len = AppUtils.getContentLength(httpResponse, false);
        // The bytes still due for this thread. For example, getStart()=1000, getEnd()=1999 and getDownloaded()=200
        // give 800. The next line also accepts 799 to absorb an inclusive or exclusive end.
        final long difference = (threadInfo.getEnd() + 1 - threadInfo.getStart() - threadInfo.getDownloaded());
        if (difference == len) return true;
        if (threadInfo.getEnd() - threadInfo.getStart() - threadInfo.getDownloaded() == len) return true;

        String rangeHeader = httpResponse.getRequest().header("Range");
        // "bytes=0-" counts as valid only for the final check (previewTight false). The early 206
        // check in doDownload passes true and so still compares the ranges.
        if (TextUtils.isEmpty(rangeHeader) || (rangeHeader.equals("bytes=0-") && !previewTight)) {
            return true;
        }
        // For example, Range "bytes=1200-1999" becomes "1200-1999". A Content-Range of "bytes
        // 1200-1999/5000" is cut at the last '/' to "bytes 1200-1999", which contains "
        // 1200-1999", so the result is true.
        rangeHeader = rangeHeader.replace("bytes=", "").toLowerCase().trim();
        String contentRange = httpResponse.getHeader("Content-Range");
        if (!TextUtils.isEmpty(contentRange)) {
            final int pos = contentRange.lastIndexOf('/');
            if (pos != -1) {
                contentRange = contentRange.substring(0, pos);
            }
            contentRange = contentRange.toLowerCase();
            if (contentRange.contains(" " + rangeHeader)) {
                return true;
            }
            // Falls back to the computed start getStart()+getDownloaded() and end getEnd()+1. End getEnd()-1 is
            // accepted only when getEnd()+1 equals getTotalSize().
            if (!contentRange.contains(" " + (threadInfo.getStart() + threadInfo.getDownloaded()) + "-" + (threadInfo.getEnd() + 1))) {
                if ((threadInfo.getEnd() + 1) != downloadInfo.getTotalSize() || !contentRange.contains(" " + (threadInfo.getStart() + threadInfo.getDownloaded()) + "-" + (threadInfo.getEnd() - 1))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Supplies this thread's own headers; executeRequest adds them last through putHeaders.
     * removeRange in executeRequest drops any Range header this map added.
     */
    public abstract Map createHeaders(ThreadInfo threadInfo, boolean noRange);

    /**
     * A null map adds nothing, and a null value is sent as an empty string.
     */
    public final void putHeaders(Map<String, String> map, HttpRequest2.HttpRequestBuilder builder) {
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                builder.addHeader(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
    }

    /**
     * preview holds the bytes doDownload already read while checking for HTML; writeBody writes
     * them first. body and the writer are closed in the finally on every path, including thrown
     * errors.
     */
    public final void openAndWrite(HttpResponse response, ByteArrayOutputStream preview, InputStream body,
                                   int responseCode, boolean isResumable) throws DownloadError {
        RandomAccessWriter writer = null;
        try {
            if (isSingleTask()) {
                // For single tasks the reply's content type is stored on the thread info.
                threadInfo.setContentEncoding(response.getContentType());
            }
            // Without 206 the server sent from byte 0. This thread's earlier bytes are taken off
            // the getDownloadedBytes() total and downloaded is reset. The file is recreated when isStreaming() holds, and the
            // thread is stored before any byte is written.
            if ((!isSingleTask() || !threadInfo.hasByteRange()) && responseCode != 206) {
                if (threadInfo.getDownloaded() > 0) {
                    downloadInfo.setDownloadedBytes(downloadInfo.getDownloadedBytes() - threadInfo.getDownloaded());
                }
                threadInfo.setDownloaded(0);
                if (downloadInfo.isStreaming()) {
                    new SmartFile(downloadInfo.getDirectory() + (downloadInfo.isOldPartsType() ? "" : "/.tmp"), AppUtils.getFileName(downloadInfo, threadInfo)).writeBytes(new byte[0]);
                }
                DownloadManager.getInstance().getDatabase().updateThread(threadInfo, downloadInfo);
            }
            try {
                // When isStreaming() holds, the offset is just getDownloaded(). Otherwise it is getStart()+getDownloaded()+getFileStart(),
                // for example 1000+200+0 = 1200.
                long offset = (downloadInfo.isStreaming() ? 0 : threadInfo.getStart()) + threadInfo.getDownloaded() + (downloadInfo.isStreaming() ? 0 : threadInfo.getFileStart());
                // Streaming tasks write each segment as its own file, in the directory itself or
                // its ".tmp" subfolder depending on isOldPartsType(). Other tasks write their
                // range into the one target file.
                if (downloadInfo.isStreaming()) {
                    String fileName = AppUtils.getFileName(downloadInfo, threadInfo);
                    writer = listener.openWriter(downloadInfo.getDirectory() + (downloadInfo.isOldPartsType() ? "" : "/.tmp"), fileName, offset);
                    // Space is reserved only for a fresh segment over 2 MiB (2,097,152 bytes),
                    // when the setting is on, the directory is not on external storage and the
                    // file is still empty.
                    if (offset == 0 && threadInfo.getDownloaded() <= 0 && threadInfo.getFileSize() > 2 * 1024 * 1024) {
                        if (AppUtils.getSettings(getContext()).isPreallocate() && !AppUtils.isExternalStorage(getContext(), downloadInfo.getDirectory())
                                && writer.length() <= 0) {
                            // reserve the file space by touching one byte per block
                            final int block = 256 * 1024;
                            try {
                                // For getFileSize()=1,000,000 the block count is 3. Bytes 262143, 524287
                                // and 786431 are touched, then 999999, and the writer seeks back
                                // to 0.
                                long shift = threadInfo.getFileSize() / block;
                                byte[] b = new byte[1];
                                long position = 0;
                                for (int i = 0; i < shift; i++) {
                                    checkCancelOrPause();
                                    position += block;
                                    writer.seek(position - 1);
                                    writer.write(b, 0, 1);
                                }
                                writer.seek(threadInfo.getFileSize() - 1);
                                writer.write(b, 0, 1);
                                writer.seek(0);
                                checkCancelOrPause();
                            } catch (Throwable error) {
                                AppUtils.closeQuietly(writer);
                                AppUtils.deleteFile(downloadInfo.getDirectory() + (downloadInfo.isOldPartsType() ? "" : "/.tmp"), fileName);
                                if (!(error instanceof DownloadError) || (((DownloadError) error).getCode() != 107 && ((DownloadError) error).getCode() != 106)) {
                                    writer = listener.openWriter(downloadInfo.getDirectory() + (downloadInfo.isOldPartsType() ? "" : "/.tmp"), fileName, offset);
                                }
                            }
                        }
                    }
                } else {
                    // Non-streaming tasks open the shared target file at the absolute offset
                    // getStart()+getDownloaded()+getFileStart().
                    writer = listener.openWriter(downloadInfo.getDirectory(), downloadInfo.getFileName(), offset);
                }
            } catch (DownloadError error) {
                // A DownloadError, for example a pause raised while reserving space, passes
                // through unchanged.
                throw error;
            } catch (Exception ex) {
                // Other failures are sorted by message text: "permission denied" gives 119, the
                // read-only variants give 123, and a FileNotFoundException gives 120. A blank
                // message skips these tests, so it becomes 108 even for FileNotFoundException.
                if (!AppUtils.isBlank(ex.getMessage())) {
                    if (ex.getMessage().toLowerCase().contains("permission denied")) {
                        throw new DownloadError(119, ex);
                    }
                    if (ex.getMessage().toLowerCase().contains("read-only file system")
                            || ex.getMessage().toLowerCase().contains("read only file system")
                            || ex.getMessage().toLowerCase().contains("readonly file system")) {
                        throw new DownloadError(123, ex);
                    }
                    if (ex instanceof FileNotFoundException) {
                        throw new DownloadError(120, ex);
                    }
                }
                throw new DownloadError(108, ex);
            }
            // When true, writeBody stops at getFileSize(). Single tasks need hasByteRange() and a known getFileSize().
            // Other tasks need isResumable, or 206 with more than one thread.
            boolean useAsyncWrite = isSingleTask() ? threadInfo.hasByteRange() && threadInfo.getFileSize() > 0 : isResumable || (response.getCode() == 206 && threadCount > 1);
            // A null writer is possible only through paths that throw first. writeBody gets the
            // sniffed preview, the live body and the writer opened above.
            writeBody(preview, body, useAsyncWrite, writer);
        } finally {
            try {
                AppUtils.closeQuietly(body);
                AppUtils.closeQuietly(writer);
            } catch (Exception e) {
                // Closing errors are printed, not thrown, so they never replace an error from the
                // write.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancelOrPause() {
        // A pending pause or cancel is left as it is.
        if (command.get() == 106 || command.get() == 107) {
            return;
        }
        // When the task is idle and no body is streaming, command 100 makes run() exit quietly if
        // it starts later, and the pending call and future are cancelled. Otherwise this is a full
        // pause().
        if (state.get() == 0 && inputStream == null) {
            command.set(100);
            if (this.call != null) {
                try {
                    this.call.cancel();
                } catch (Throwable ignored) {
                }
                this.call = null;
            }
            if (this.future != null) {
                try {
                    this.future.cancel(true);
                } catch (Throwable ignored) {
                }
                this.future = null;
            }
        } else {
            pause();
        }
    }

    public final HttpResponse executeRequest(URL url, String cookie, String authorization, String referer,
                                             String userAgent, int fsFlag, boolean noRange) throws DownloadError, IOException {
        // Keeps any Range header that createHeaders adds (removeRange false).
        return executeRequest(url, cookie, authorization, referer, userAgent, fsFlag, noRange, false);
    }

    public final void checkControl() throws DownloadError {
        // Each flag is cleared when read, so one event raises one error. A lost connection wins
        // over a timeout, which wins over a network change. A network change fails only if isNetworkAllowed()
        // is false.
        if (connectionLost.get()) {
            connectionLost.set(false);
            throw new DownloadError(148, getContext().getString(R.string.error_connection_lost_retries, AppUtils.getSettings(getContext()).getMaxRetries()));
        } else if (timeoutOccurred.get()) {
            timeoutOccurred.set(false);
            throw new DownloadError(162, getContext().getString(R.string.error_timeout));
        } else if (networkChanged.get()) {
            networkChanged.set(false);
            if (!downloadInfo.isNetworkAllowed(getContext())) {
                throw new DownloadError(128, getContext().getString(R.string.error_network_not_allowed));
            }
        }
    }

    /**
     * Cancel is checked first and saves nothing. Pause and stop save progress through saveProgress
     * before throwing, so a resumed run restarts from the stored byte count.
     */
    public final void checkCancelOrPause() throws DownloadError {
        if (command.get() == 107) {
            throw new DownloadError(107, getContext().getString(R.string.download_cancelled));
        }
        if (command.get() == 106 || command.get() == 100) {
            saveProgress(threadInfo, downloadInfo);
            throw new DownloadError(106, getContext().getString(R.string.download_paused));
        }
    }

    /**
     * doDownload compares each reply code with this. A value of 206 turns on the retry path for
     * replies that come back 200.
     */
    public abstract int getExpectedCode();

    @Override
    public void onConnectionLost() {
        connectionLost.set(true);
        AppUtils.closeQuietly(inputStream);
    }

    @Override
    public void onTimeout() {
        timeoutOccurred.set(true);
        AppUtils.closeQuietly(inputStream);
    }

    @Override
    public void onNetworkChanged() {
        networkChanged.set(true);
        // The stream is closed only when isNetworkAllowed() is false, matching checkControl().
        if (!downloadInfo.isNetworkAllowed(getContext())) {
            AppUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Builds and runs one GET. Headers are added in a fixed order: cookie, authorization, the
     * AppUtils defaults for the user agent, Accept, referer with its origin, the "fs" flag, the
     * stored headers except Range and Accept-Encoding, the no-cache headers, then this thread's
     * own headers. removeRange true then drops any Range header again.
     */
    public final HttpResponse executeRequest(URL url, String cookie, String authorization, String referer,
                                             String userAgent, int fsFlag, boolean noRange, boolean removeRange) throws DownloadError, IOException {
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(url);
        if (!AppUtils.isBlank(cookie)) {
            builder.addHeader("Cookie", cookie);
        }
        if (!AppUtils.isBlank(authorization)) {
            builder.addHeader("Authorization", authorization);
        }
        AppUtils.addHeaders(url, builder, userAgent);
        builder.addHeader("Accept", "*/*");
        if (!AppUtils.isBlank(referer)) {
            builder.addHeader("Referer", referer);
            builder.addHeader("Origin", AppUtils.getOrigin(referer));
        }
        if (fsFlag == 1) {
            builder.addHeader("fs", "1");
        }
        Map<String, String> extraHeaders = downloadInfo.getHeadersMap();
        if (extraHeaders != null) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                if (!"Range".equalsIgnoreCase(entry.getKey()) && !"Accept-Encoding".equalsIgnoreCase(entry.getKey()))
                    builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // A user agent whose text is "null", in any case, means the request goes out with no
        // User-agent header.
        if ("null".equalsIgnoreCase(userAgent)) {
            builder.removeHeader("User-agent");
        }
        builder.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        builder.addHeader("Pragma", "no-cache");
        putHeaders(createHeaders(threadInfo, noRange), builder);
        if (removeRange) {
            builder.removeHeader("Range");
        }
        // The call is stored before execute() blocks, so cancel or pause on another thread can
        // abort it.
        Cancelable newCall = call = AppUtils.getClient(downloadInfo.isProxy()).newCall(builder.build());
        try {
            return newCall.execute();
        } catch (IOException e) {
            checkCancelOrPause();
            throw e;
        }
    }

    /**
     * Maps a final error to state and a listener callback, under the listener lock. 106 goes to
     * onPause and 107 to onCancel; every other code is stored in state and passed, with this task,
     * to onError.
     */
    public final void handleError(DownloadError downloadError) {
        switch (downloadError.getCode()) {
            case 106: {
                state.set(106);
                synchronized (listener) {
                    listener.onPause();
                }
                break;
            }
            case 107: {
                state.set(107);
                synchronized (listener) {
                    listener.onCancel();
                }
                break;
            }
            default: {
                state.set(downloadError.getCode());
                synchronized (listener) {
                    listener.onError(downloadError, state.get(), this);
                }
            }
        }
    }

    /**
     * Called by run() for a FileTask finished with no known total size, after its end and size are
     * fixed.
     */
    public abstract void onThreadComplete(ThreadInfo threadInfo, DownloadInfo downloadInfo);

    /**
     * Called on pause, when a chunk or the preview fails to write, and after the body ends
     * normally in writeBody.
     */
    public abstract void saveProgress(ThreadInfo threadInfo, DownloadInfo downloadInfo);

    public Context getContext() {
        if (contextRef.get() == null) {
            return AppUtils.getAppContext();
        }
        return contextRef.get();
    }

    /**
     * One download attempt, which calls itself for retries. fromError is true on calls made after
     * a URL was resolved or after an HTML reply; it blocks a second resolution or HTML retry.
     * Every retry is a nested call, bounded by retries, retryCount and fromError. Returning
     * normally means the thread is done.
     */
    public final void doDownload(boolean fromError) throws DownloadError {
        ConfigHolder configHolder = null;
        HttpResponse response = null;

        try {
            // A pending pause, or a flagged connection event, stops the attempt before any request
            // is sent.
            checkCancelOrPause();
            checkControl();
            // URL priority: getResolvedUrl(), then threadInfo.getUrl(), then downloadInfo.getUrl().
            String rawUrl = AppUtils.isBlank(threadInfo.getResolvedUrl()) ? threadInfo.getUrl() : threadInfo.getResolvedUrl();
            URL url = AppUtils.toUrl(AppUtils.isBlank(rawUrl) ? downloadInfo.getUrl() : rawUrl);
            // Passed to createHeaders. For single tasks it is true when the thread has a byte
            // range; for others it is true when the database already holds this thread.
            boolean noRange = isSingleTask() ? threadInfo.hasByteRange() : DownloadManager.getInstance().getDatabase().hasThread(threadInfo.getName(), threadInfo.getId());

            // Single tasks send the stored cookie only when the host matches downloadInfo.getUrl(). A blank cookie
            // is looked up by URL, and lookup failures are ignored.
            String cookie = (isSingleTask()) ?
                    (AppUtils.isSameHost(AppUtils.extractHostLower(downloadInfo.getUrl()), AppUtils.extractHostLower(rawUrl)) ?
                            downloadInfo.getCookies() : null) : downloadInfo.getCookies();
            if (AppUtils.isBlank(cookie)) {
                try {
                    cookie = AppUtils.fetchCookie(url.toString());
                } catch (Throwable ignored) {
                }
            }

            // These two flags shape error mapping below. They pick the host label for 509, make
            // 4xx and 5xx replies report 127, and stop non-single tasks from retrying a 200 reply.
            boolean needsConfirm = AppUtils.needsConfirm(downloadInfo.getUrl(), downloadInfo.getReferer(), downloadInfo.getRefererOrig());
            boolean restrictedHost = !needsConfirm && AppUtils.isRestrictedHost(downloadInfo.getUrl(), downloadInfo.getReferer());
            // The default user agent is used only when none is given and the download URL is not a
            // mirror URL.
            String spoofUserAgent = AppUtils.isBlank(userAgent) && !AppUtils.isMirrorUrl(downloadInfo.getUrl()) ? AppUtils.getDefaultUserAgent(getContext()) : userAgent;
            // No referer is sent when getUseReferer() equals 13. Otherwise the stored referer is
            // used, or the request URL when that is blank.
            String referer = (downloadInfo.getUseReferer() != 13) ?
                    (!AppUtils.isBlank(downloadInfo.getReferer()) ? downloadInfo.getReferer() : url.toString()) : null;
            String authorization = downloadInfo.getCredentialsHeader();

            try {
                // Runs while getResolvedUrl() is empty. The final URL is kept only on the listed Google hosts
                // and not ending in "/undefined". Otherwise up to 10 KiB of body is tried as the
                // URL. A stored result skips this block on recursion.
                if (downloadInfo.isGoogleDriveLink() && TextUtils.isEmpty(threadInfo.getResolvedUrl())) {
                    // resolve the final download url from the original thread url first
                    HttpResponse finalUrlResponse = null;
                    try {
                        // Resolution always starts from the thread's original URL, not the
                        // resolved one.
                        finalUrlResponse = executeRequest(new URL(threadInfo.getUrl()), cookie, authorization, referer, spoofUserAgent, downloadInfo.getSpecialType(), noRange);
                        if (finalUrlResponse.getCode() == 200 || finalUrlResponse.getCode() == 206) {
                            String resultUrl = AppUtils.buildUrl(finalUrlResponse.getRequestHost(), finalUrlResponse.getRequestPath());
                            String domain = AppUtils.getDomainName(resultUrl);
                            if (domain == null || !(domain.equals("googleapis.com") || domain.endsWith(".googleapis.com") || domain.endsWith(".googleusercontent.com") || domain.equals("docs.google.com") || domain.endsWith(".docs.google.com")) || resultUrl.contains("/undefined?") || resultUrl.endsWith("/undefined")) {
                                resultUrl = AppUtils.readPreview(finalUrlResponse, 10 * 1024, true);
                                domain = AppUtils.getDomainName(resultUrl);
                                if (domain == null || !(domain.equals("googleapis.com") || domain.endsWith(".googleapis.com") || domain.endsWith(".googleusercontent.com") || domain.equals("docs.google.com") || domain.endsWith(".docs.google.com")) || resultUrl.contains("/undefined?") || resultUrl.endsWith("/undefined") || resultUrl.length() > 10 * 1024) {
                                    resultUrl = null;
                                }
                            }
                            if (!TextUtils.isEmpty(resultUrl)) {
                                threadInfo.setResolvedUrl(resultUrl);
                                DownloadManager.getInstance().getDatabase().updateThread(threadInfo, downloadInfo);
                                checkCancelOrPause();
                                // The nested call picks up the stored resolved URL. Its result
                                // ends this call, which only closes the first reply.
                                doDownload(true);
                                AppUtils.closeQuietly(finalUrlResponse);
                                return;
                            }
                        }
                    } catch (DownloadError error) {
                        AppUtils.closeQuietly(finalUrlResponse);
                        throw error;
                    } catch (Throwable ignored) {
                    }
                    AppUtils.closeQuietly(finalUrlResponse);
                    if (finalUrlResponse != null && finalUrlResponse.getCode() == 404) {
                        throw new DownloadError(121, getContext().getString(isSingleTask() ? R.string.error_link_not_found : R.string.error_file_not_found));
                    }
                    throw new DownloadError(109, getContext().getString(R.string.error_invalid_response));
                }

                response = executeRequest(url, cookie, authorization, referer, spoofUserAgent, downloadInfo.getSpecialType(), noRange);

                // For an invalid single-task reply, this tries in turn downloadInfo.getUrl() as referer, then
                // getM3u8RawUrl() resolved against threadInfo.getUrl(), then against downloadInfo.getUrl(). The last steps run only before
                // any byte is received, and each kept reply replaces and closes the previous one.
                if (isSingleTask() && !response.isValid()) {

                    // Checks whether the request URL shares its host with the referer. This
                    // decides which referer the retries below send.
                    boolean sameHost = AppUtils.isSameHost(url.toString(), referer);
                    if (sameHost || !AppUtils.isSameHost(downloadInfo.getUrl(), referer)) {

                        HttpResponse retryResponse = executeRequest(url, cookie, authorization, downloadInfo.getUrl(), spoofUserAgent, downloadInfo.getSpecialType(), noRange);
                        if (retryResponse.isValid()) {

                            AppUtils.closeQuietly(response);
                            referer = downloadInfo.getUrl();
                            response = retryResponse;
                        } else {
                            AppUtils.closeQuietly(retryResponse);
                        }
                    }

                    if (threadInfo.getDownloaded() <= 0 && !response.isValid() && !TextUtils.isEmpty(threadInfo.getM3u8RawUrl())) {

                        String updatedUrl = UrlResolver.resolveUrl(threadInfo.getUrl(), threadInfo.getM3u8RawUrl());
                        if (!AppUtils.isSameUrl(updatedUrl, url.toString())) {

                            HttpResponse retryResponse = executeRequest(new URL(updatedUrl), cookie, authorization, sameHost ? updatedUrl : referer, spoofUserAgent, downloadInfo.getSpecialType(), noRange);
                            if (retryResponse.isValid()) {
                                AppUtils.closeQuietly(response);
                                response = retryResponse;
                                if (sameHost) referer = updatedUrl;
                            } else {
                                AppUtils.closeQuietly(retryResponse);

                                String mirrorUrl = UrlResolver.resolveUrl(downloadInfo.getUrl(), threadInfo.getM3u8RawUrl());
                                boolean continueToMirror;
                                if (!AppUtils.isSameUrl(mirrorUrl, url.toString())) {

                                    HttpResponse mirrorResponse = executeRequest(new URL(mirrorUrl), cookie, authorization, sameHost ? mirrorUrl : referer, spoofUserAgent, downloadInfo.getSpecialType(), noRange);
                                    if (mirrorResponse.isValid()) {
                                        AppUtils.closeQuietly(response);
                                        response = mirrorResponse;
                                        if (sameHost) referer = mirrorUrl;
                                        continueToMirror = false;
                                    } else {
                                        AppUtils.closeQuietly(mirrorResponse);
                                        continueToMirror = true;
                                    }
                                } else {
                                    continueToMirror = true;
                                }
                                if (continueToMirror && sameHost) {

                                    HttpResponse mirrorResponse = executeRequest(new URL(mirrorUrl), cookie, authorization, downloadInfo.getUrl(), spoofUserAgent, downloadInfo.getSpecialType(), noRange);
                                    if (!mirrorResponse.isValid()) {
                                        AppUtils.closeQuietly(mirrorResponse);
                                    } else {
                                        AppUtils.closeQuietly(response);
                                        referer = downloadInfo.getUrl();
                                        response = mirrorResponse;
                                    }
                                }
                            }
                        }
                    }

                    // As a last attempt for an invalid single-task reply, the same request is sent
                    // again without its Range header.
                    if (!response.isValid() && !TextUtils.isEmpty(response.getRequest().header("Range"))) {
                        HttpResponse existing = executeRequest(url, cookie, authorization, referer, spoofUserAgent, downloadInfo.getSpecialType(), noRange, true);
                        if (existing.isValid()) {
                            AppUtils.closeQuietly(response);
                            response = existing;
                        } else {
                            AppUtils.closeQuietly(existing);
                        }
                    }
                }

                // A range thread that should start past byte 0 got a full 200 reply. It is asked
                // again with noRange true, and the new reply is used whatever its status.
                if (!isSingleTask() && (threadInfo.getStart() + threadInfo.getDownloaded()) > 0 && this instanceof RangeDownloadTask &&
                        response.getCode() == 200 && !noRange) {

                    AppUtils.closeQuietly(response);
                    noRange = true;
                    response = executeRequest(url, cookie, authorization, referer, spoofUserAgent, downloadInfo.getSpecialType(), true);
                }

                else if (!isSingleTask() && this instanceof RangeDownloadTask && response.getCode() == 206 && !noRange && !isRangeValid(response, true)) {
                    HttpResponse fixResponse = executeRequest(url, cookie, authorization, referer, spoofUserAgent, downloadInfo.getSpecialType(), true);
                    if (fixResponse.isValid() && isRangeValid(fixResponse, true)) {
                        AppUtils.closeQuietly(response);
                        response = fixResponse;
                        noRange = true;
                    } else {
                        AppUtils.closeQuietly(fixResponse);
                    }
                }

                try {
                    // With a username and password set, a reply other than 200 or 206 is answered
                    // with an Authorization header built from its challenge headers. Any failure
                    // here is ignored and leaves the first reply in place.
                    if (response.getCode() != 200 && response.getCode() != 206 && !AppUtils.isBlank(downloadInfo.getUsername()) && !AppUtils.isBlank(downloadInfo.getPassword())) {
                        RedirectResolver digestAuthentication = RedirectResolver.fromHeaders(response.getHeaderFields());
                        digestAuthentication.setUsername(downloadInfo.getUsername()).setPassword(downloadInfo.getPassword());
                        if (digestAuthentication.hasChallenges()) {
                            AppUtils.closeQuietly(response);
                            response = executeRequest(url, cookie, digestAuthentication.generateResponse("GET", url.getPath()), referer, spoofUserAgent, downloadInfo.getSpecialType(), noRange);
                        }
                    }
                } catch (Throwable ignored) {
                }

                // A fresh single task with no range, asking for an empty resource, can get 416
                // with no length. It creates an empty file and returns as success.
                if (response.getCode() == 416 && isSingleTask() && threadInfo.getStart() == 0 && threadInfo.getEnd() == 0 &&
                        threadInfo.getDownloaded() == 0 && AppUtils.getContentLength(response, false) <= 0) {

                    // empty file: just create it
                    listener.openWriter(downloadInfo.getDirectory() + (downloadInfo.isOldPartsType() ? "" : "/.tmp"), AppUtils.getFileName(downloadInfo, threadInfo), 0).close();
                    AppUtils.closeQuietly(response);
                    return;
                }

                // For example, getStart()=100 and getEnd()=599 give a length of 500. With neither set, the
                // content length is used.
                if (isSingleTask() && threadInfo.getFileSize() <= 0) {
                    // Lengths from a 206 reply are taken with the flag set to true; lengths from
                    // other replies with false.
                    long completeLen = AppUtils.getContentLength(response, response.getCode() == 206);
                    if (threadInfo.getStart() > 0 || threadInfo.getEnd() > 0) {
                        completeLen = (threadInfo.getEnd() > 0 ? threadInfo.getEnd() + 1 : completeLen) - threadInfo.getStart();
                    }
                    if (completeLen > 0) {
                        setLength(completeLen);
                        threadInfo.setFileSize(completeLen).setPosition(listener.getLengthBefore(threadInfo.getId()));
                        if (threadInfo.getStart() <= 0 && threadInfo.getEnd() <= 0) {
                            threadInfo.setStart(0).setEnd(completeLen - 1);
                        }
                        DownloadManager.getInstance().getDatabase().updateThread(threadInfo, downloadInfo);
                    }
                }
                // isIdentity: in a multi-thread download, the first thread gets 200 from byte 0.
                // It is accepted, and passes as isResumable so writeBody stops at getFileSize().
                // resumeUnsupported: a single-thread range task from 0 gets 200, which is also
                // accepted.
                boolean isIdentity = !isSingleTask() && ((response.getCode() == 200) && (threadCount > 1 && threadInfo.getStart() == 0 && threadInfo.getDownloaded() == 0));
                boolean resumeUnsupported = !isSingleTask() && ((response.getCode() == 200) && (this instanceof RangeDownloadTask &&
                        threadCount == 1 && (threadInfo.getStart() + threadInfo.getDownloaded()) == 0));
                // Single tasks accept 200 or 206. Other tasks need getExpectedCode() unless one of
                // the two cases above holds. Every other reply enters this error block.
                if (!(isSingleTask() && (response.getCode() == 200 || response.getCode() == 206))
                        && response.getCode() != getExpectedCode() && !isIdentity && !resumeUnsupported) {
                    int code = response.getCode();
                    // On the first attempt only, a 400, 401, 403, 404 or 410 for an
                    // isGoogleDriveLink() download triggers a fresh URL resolution, as at the
                    // start of this method.
                    if (downloadInfo.isGoogleDriveLink() && !fromError && (code == 401 || code == 404 || code == 403 || code == 410 || code == 400)) {
                        HttpResponse fixResponse = null;
                        try {
                            fixResponse = executeRequest(new URL(threadInfo.getUrl()), cookie, authorization, referer, spoofUserAgent, downloadInfo.getSpecialType(), noRange);
                            if (fixResponse.getCode() == 200 || fixResponse.getCode() == 206) {
                                String resultUrl = AppUtils.buildUrl(fixResponse.getRequestHost(), fixResponse.getRequestPath());
                                String domain = AppUtils.getDomainName(resultUrl);
                                if (domain == null || !(domain.equals("googleapis.com") || domain.endsWith(".googleapis.com") || domain.endsWith(".googleusercontent.com") || domain.equals("docs.google.com") || domain.endsWith(".docs.google.com")) || resultUrl.contains("/undefined?") || resultUrl.endsWith("/undefined")) {
                                    resultUrl = AppUtils.readPreview(fixResponse, 10 * 1024, true);
                                    domain = AppUtils.getDomainName(resultUrl);
                                    if (domain == null || !(domain.equals("googleapis.com") || domain.endsWith(".googleapis.com") || domain.endsWith(".googleusercontent.com") || domain.equals("docs.google.com") || domain.endsWith(".docs.google.com")) || resultUrl.contains("/undefined?") || resultUrl.endsWith("/undefined") || resultUrl.length() > 10 * 1024) {
                                        resultUrl = null;
                                    }
                                }
                                if (!TextUtils.isEmpty(resultUrl)) {
                                    threadInfo.setResolvedUrl(resultUrl);
                                    DownloadManager.getInstance().getDatabase().updateThread(threadInfo, downloadInfo);
                                    checkCancelOrPause();
                                    doDownload(true);
                                    AppUtils.closeQuietly(fixResponse);
                                    AppUtils.closeQuietly(response);
                                    return;
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                        AppUtils.closeQuietly(fixResponse);
                        if (fixResponse != null && fixResponse.getCode() == 404) {
                            throw new DownloadError(121, getContext().getString(isSingleTask() ? R.string.error_link_not_found : R.string.error_file_not_found));
                        }
                        throw new DownloadError(109, getContext().getString(R.string.error_invalid_response));
                    }
                    // Same recovery for link type 1, except that the body is read as a URL only
                    // when the download URL matches PREVIEW_URL_PATTERN.
                    if (downloadInfo.getLinkType() == 1 && !fromError && (code == 401 || code == 404 || code == 403 || code == 410 || code == 400)) {
                        HttpResponse fixResponse = null;
                        try {
                            fixResponse = executeRequest(new URL(threadInfo.getUrl()), cookie, authorization, referer, spoofUserAgent, downloadInfo.getSpecialType(), noRange);
                            if (fixResponse.getCode() == 200 || fixResponse.getCode() == 206) {
                                String resultUrl = AppUtils.buildUrl(fixResponse.getRequestHost(), fixResponse.getRequestPath());
                                String domain = AppUtils.getDomainName(resultUrl);
                                if (domain == null || !(domain.equals("googleapis.com") || domain.endsWith(".googleapis.com") || domain.endsWith(".googleusercontent.com") || domain.equals("docs.google.com") || domain.endsWith(".docs.google.com")) || resultUrl.contains("/undefined?") || resultUrl.endsWith("/undefined")) {
                                    // Here the body is read as a URL only when downloadInfo.getUrl() matches
                                    // PREVIEW_URL_PATTERN.
                                    if (AppUtils.PREVIEW_URL_PATTERN.matcher(downloadInfo.getUrl()).find()) {
                                        resultUrl = AppUtils.readPreview(fixResponse, 10 * 1024, true);
                                        domain = AppUtils.getDomainName(resultUrl);
                                        if (domain == null || !(domain.equals("googleapis.com") || domain.endsWith(".googleapis.com") || domain.endsWith(".googleusercontent.com") || domain.equals("docs.google.com") || domain.endsWith(".docs.google.com")) || resultUrl.contains("/undefined?") || resultUrl.endsWith("/undefined") || resultUrl.length() > 10 * 1024) {
                                            resultUrl = null;
                                        }
                                    } else {
                                        resultUrl = null;
                                    }
                                }
                                if (!TextUtils.isEmpty(resultUrl)) {
                                    threadInfo.setResolvedUrl(resultUrl);
                                    DownloadManager.getInstance().getDatabase().updateThread(threadInfo, downloadInfo);
                                    checkCancelOrPause();
                                    doDownload(true);
                                    AppUtils.closeQuietly(fixResponse);
                                    AppUtils.closeQuietly(response);
                                    return;
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                        AppUtils.closeQuietly(fixResponse);
                        if (fixResponse != null && fixResponse.getCode() == 404) {
                            throw new DownloadError(121, getContext().getString(isSingleTask() ? R.string.error_link_not_found : R.string.error_file_not_found));
                        }
                        throw new DownloadError(109, getContext().getString(R.string.error_invalid_response));
                    }
                    // A valid reply that is an HTML page fails with 109 for segmented downloads
                    // and 117 otherwise.
                    if (response.isValid() && AppUtils.getContentType(AppUtils.toUrl(AppUtils.buildUrl(response.getRequestHost(), response.getRequestPath())), response, downloadInfo.getTotalSize()).contains("text/html")) {
                        if (listener.isSegmented()) {
                            throw new DownloadError(109, getContext().getString(R.string.error_invalid_response));
                        }
                        throw new DownloadError(117, getContext().getString(R.string.error_web_page_not_file));
                    }
                    if (getExpectedCode() == 206 && response.getCode() == 200) {
                        // Each 200 in place of 206 uses one of four retries; the fifth raises 127.
                        // Non-single tasks on confirm or restricted hosts get 127 at once.
                        if (++retryCount > 4 || (!isSingleTask() && (needsConfirm || restrictedHost))) {
                            throw new DownloadError(127, getContext().getString(R.string.error_link_gone));
                        }
                        // For example, randomBetween returning 70 gives 700 sleeps of 10 ms, about
                        // 7 s, with a command check after each sleep.
                        int delay = AppUtils.randomBetween(50, 100) * 10;
                        for (int i = 0; i < delay; i++) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) {
                            }
                            checkCancelOrPause();
                        }
                        checkCancelOrPause();
                        doDownload(false);
                        AppUtils.closeQuietly(response);
                        return;
                    }
                    // The 509 message names a fixed label for restricted or confirm hosts, and the
                    // request host for any other.
                    if (response.getCode() == 509) {
                        String hostName = restrictedHost ? "Mega" : (needsConfirm ? "Google" : AppUtils.extractHostLower(rawUrl));
                        throw new DownloadError(168, getContext().getString(R.string.error_bandwidth_limit, hostName));
                    }
                    // This runs after the 509 test, so 509 keeps its own code. Any other 4xx or
                    // 5xx from a restricted host, or from a confirm host for a non-single task,
                    // becomes 127.
                    if ((response.getCode() >= 400 && response.getCode() < 600) && (restrictedHost || (!isSingleTask() && needsConfirm))) {
                        throw new DownloadError(127, getContext().getString(R.string.error_link_gone));
                    }
                    if (response.getCode() == 401) {
                        throw new DownloadError(110, getContext().getString(R.string.error_unauthorized));
                    }
                    if (response.getCode() == 404) {
                        throw new DownloadError(121, getContext().getString(isSingleTask() ? R.string.error_link_not_found : R.string.error_file_not_found));
                    }
                    if (response.getCode() == 403) {
                        throw new DownloadError(122, getContext().getString(R.string.error_access_denied));
                    }
                    if (response.getCode() == 407) {
                        throw new DownloadError(125, getContext().getString(R.string.error_proxy_auth_required));
                    }
                    if (response.getCode() == 410 || response.getCode() == 400) {
                        throw new DownloadError(127, getContext().getString(R.string.error_link_gone));
                    }
                    if (response.getCode() == 415 && isSingleTask()) {
                        throw new DownloadError(161, response.getErrorBody());
                    }
                    // Codes not handled above go to response.checkError, and the method returns
                    // after closing the reply.
                    response.checkError(getContext());
                    AppUtils.closeQuietly(response);
                    return;
                }
                // A range thread whose reply length or range does not fit waits 50 slices of 50
                // ms, about 2.5 s. It then throws an IOException, which the handler below turns
                // into 108.
                if (!isSingleTask() && !needsConfirm && !restrictedHost && (this instanceof RangeDownloadTask && !isIdentity && !isRangeValid(response, false))) {
                    for (int i = 0; i < 50; i++) {
                        checkCancelOrPause();
                        try {
                            synchronized (AbstractDownloadTask.this) {
                                wait(50);
                            }
                        } catch (Throwable ignored) {
                            break;
                        }
                    }
                    throw new IOException("Invalid length returned from server");
                }
                final ResponseBody body = response.getBody();
                if (body == null) {
                    throw new DownloadError(108, getContext().getString(R.string.error_empty_response));
                }
                InputStream source;
                try {
                    source = body.byteStream();
                } catch (IOException e) {
                    throw new DownloadError(108, e);
                }
                ByteArrayOutputStream bufferStream = null;
                // Sniffing runs only when the content type reports HTML. The bytes read here are
                // not lost, because openAndWrite writes them first.
                if (AppUtils.getContentType(AppUtils.toUrl(AppUtils.buildUrl(response.getRequestHost(), response.getRequestPath())), response, downloadInfo.getTotalSize()).contains("text/html")) {
                    // sniff the first bytes to tell a real file from an html page
                    bufferStream = new ByteArrayOutputStream();
                    int total = 0;
                    byte[] buf = new byte[1024];
                    int read;
                    while ((read = source.read(buf)) != -1) {
                        bufferStream.write(buf, 0, read);
                        total += read;
                        // Reading stops once more than 1000 bytes are held. For example, reads of
                        // 600 and 600 stop at 1200, and at most 2024 bytes are held.
                        if (total > 1000) {
                            break;
                        }
                    }
                    boolean looksLikeHtml;
                    // A body of 128 bytes or fewer is treated as HTML without being read. For
                    // example, 100 bytes are rejected.
                    if (total > 128) {
                        String body0 = AppUtils.readString(bufferStream, response.getContentType()).replaceAll("< +", "<");
                        looksLikeHtml = AppUtils.containsAny(body0, "<!DOCTYPE html>", "<html", "<head", "<body");
                    } else {
                        looksLikeHtml = true;
                    }
                    if (looksLikeHtml) {
                        // On a first attempt with nothing downloaded, the task waits about 2.5 s
                        // and retries once with fromError true. Later HTML replies fail with 109
                        // or 117.
                        if (!fromError && threadInfo.getDownloaded() <= 0) {
                            for (int i = 0; i < 50; i++) {
                                checkCancelOrPause();
                                try {
                                    synchronized (AbstractDownloadTask.this) {
                                        wait(50);
                                    }
                                } catch (Throwable ignored) {
                                    break;
                                }
                            }
                            doDownload(true);
                            AppUtils.closeQuietly(response);
                            return;
                        }
                        if (listener.isSegmented()) {
                            throw new DownloadError(109, getContext().getString(R.string.error_invalid_response));
                        }
                        throw new DownloadError(117, getContext().getString(R.string.error_web_page_not_file));
                    }
                }
                // The budget is refilled once a usable body arrives, so a failure while streaming
                // starts a fresh count of retries.
                retryCount = 0;
                retries = 4;
                // isIdentity is passed as isResumable, so a 200 from byte 0 in a multi-thread
                // download still stops at getFileSize().
                openAndWrite(response, bufferStream, source, response.getCode(), isIdentity);
                AppUtils.closeQuietly(response);
                return;
            } catch (ProtocolException e) {
                throw AppUtils.createException(getContext(), downloadInfo.isProxy() ? AppUtils.getDefaultConfig() : configHolder, e,
                        109, getContext().getString(R.string.error_protocol), getContext().getString(R.string.error_protocol_detail));
            } catch (UnknownHostException e) {
                throw AppUtils.createException(getContext(), downloadInfo.isProxy() ? AppUtils.getDefaultConfig() : configHolder, e, 109,
                        getContext().getString(R.string.error_unknown_host), getContext().getString(R.string.error_unknown_host_detail));
            } catch (ConnectException e) {
                throw AppUtils.createException(getContext(), downloadInfo.isProxy() ? AppUtils.getDefaultConfig() : configHolder, e, 109,
                        getContext().getString(R.string.error_connect), getContext().getString(R.string.error_connect_detail));
            } catch (IOException e) {
                throw new DownloadError(108, getContext().getString(R.string.error_read_failed), e);
            } catch (DownloadError e) {
                throw e;
            } catch (Exception e) {
                throw new DownloadError(108, e);
            }
        } catch (Throwable e) {
            try {
                checkCancelOrPause();
                if (isSingleTask()) {
                    if (AppUtils.isOutOfSpace(downloadInfo.getDirectory(), downloadInfo.getDirectory() + "/.tmp")) {
                        throw new DownloadError(157, getContext().getString(R.string.error_download_failed));
                    }
                    if (response != null) {
                        try {
                            response.closeBody();
                        } catch (IOException error) {
                            if (AppUtils.isNotBlank(error.getMessage()) && AppUtils.isDiskFull(error.getMessage())) {
                                throw new DownloadError(157, getContext().getString(R.string.error_download_failed));
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
                // Only single tasks retry, and only while the network is allowed. Out-of-memory
                // errors and every non-single failure are rethrown as they are.
                if (e instanceof OutOfMemoryError || !isSingleTask() || !downloadInfo.isNetworkAllowed(getContext())) {
                    throw e;
                }
                if (e instanceof DownloadError) {
                    int code = ((DownloadError) e).getCode();
                    // Fatal codes and 127 are never retried. 117 becomes 127 once the download has
                    // bytes. 121 is final while nothing has been downloaded.
                    if (AppUtils.isFatalCode(code) || code == 127) {
                        throw e;
                    }
                    if (code == 117) {
                        if (downloadInfo.getDownloadedBytes() > 0) {
                            throw new DownloadError(127, getContext().getString(R.string.error_link_gone));
                        }
                        throw e;
                    }
                    if (code == 121 && downloadInfo.getDownloadedBytes() <= 0) {
                        throw e;
                    }
                }
                // With retries at 4, failures take it to 3, 2, 1, 0 and then -1, so the fifth
                // failure is thrown.
                if (--retries < 0) {
                    throw e;
                }
                checkCancelOrPause();
                // The wait is 100 to 200 slices of 50 ms, 5 to 10 s, with a command check before
                // each. The retry is a nested call with fromError false.
                int delay = Math.min(AppUtils.randomBetween(100, 200), 200);
                for (int i = 0; i < delay; i++) {
                    checkCancelOrPause();
                    try {
                        synchronized (AbstractDownloadTask.this) {
                            wait(50);
                        }
                    } catch (Throwable ignored) {
                        break;
                    }
                }
                checkCancelOrPause();
                doDownload(false);
            } catch (Throwable error) {
                AppUtils.closeQuietly(response);
                throw error;
            }
            // Reached after a nested retry returns normally. The reply this attempt held is
            // closed.
            AppUtils.closeQuietly(response);
        }
    }

    /**
     * Only deltas reach addSegmentProgress(). For example, 40 to 47 adds 7, and completion adds 100 minus the
     * current value. The total added is 100 minus the starting progress.
     */
    public final void updateProgress(boolean completed) {
        // Only single tasks report progress. Other tasks leave downloadInfo's segment progress
        // unchanged.
        if (isSingleTask()) {
            int p;
            if (completed) {
                if (progress < 100) {
                    p = 100 - progress;
                    downloadInfo.addSegmentProgress(p);
                    progress = 100;
                }
            } else {
             // While the segment size is unknown, no partial progress is reported; completion adds
             // the rest.
             if (threadInfo.getFileSize() > 0) {
                 p = threadInfo.getDownloaded() >= threadInfo.getFileSize() ? 100 : (int) ((threadInfo.getDownloaded() * 100) / threadInfo.getFileSize());
                    if (p != progress) {
                        int p2 = p - progress;
                        downloadInfo.addSegmentProgress(p2);
                        progress = p;
                    }
                }
            }
        }
    }

    @Override
    public boolean isFinished() {
        return state.get() == 105;
    }

    /**
     * isAsync true stops writing at getFileSize(). hadData records whether this thread resumed
     * with bytes already on disk; an early end of stream fails only in that case or with several
     * threads.
     */
    public final void writeBody(ByteArrayOutputStream responseStream, InputStream body, boolean isAsync, RandomAccessWriter writer) throws DownloadError {
        int read = 0;
        boolean hadData = threadInfo.getDownloaded() > 0;
        boolean isWrite = false;
        if (responseStream != null) {
            try {
                // The sniffed bytes are written and counted like a normal chunk before the live
                // stream is read. A failure saves progress and becomes 108.
                byte[] bytes = responseStream.toByteArray();
                read = bytes.length;
                if (read > 0) {
                    writer.write(bytes, 0, read);
                    threadInfo.addDownloaded(read);
                 downloadInfo.addDownloaded(read);
                    updateProgress(false);
                    listener.onProgress(threadInfo.getId(), threadInfo.getDownloaded(), threadInfo.getFileSize(), downloadInfo.getDownloadedBytes(), downloadInfo.getTotalSize(), read);
                    isWrite = true;
                }
            } catch (Throwable error) {
                try {
                    saveProgress(threadInfo, downloadInfo);
                } catch (Throwable ignored) {
                }
                throw new DownloadError(108, error);
            }
        }
        // Published so that pause, cancel and the network callbacks can close it from another
        // thread to break a blocked read.
        this.inputStream = body;
        try {
            byte[] data = new byte[8192];
            while (true) {
                checkControl();
                checkCancelOrPause();
                try {
                    int toRead = data.length;
                    // With a rate limit, permits are taken under the listener lock. Zero permits
                    // means a 1 ms wait on the listener, then the loop starts again with its
                    // control checks.
                    if (listener.isLimited()) {
                        synchronized (listener) {
                            toRead = listener.acquirePermits(toRead);
                            if (toRead <= 0) {
                                try {
                                    listener.wait(1);
                                } catch (Exception e) {
                                }
                                continue;
                            }
                        }
                    }
                    // At most the granted number of bytes is read, so the limiter's count matches
                    // what is written.
                    read = body.read(data, 0, toRead);
                    if (read == -1) {
                        // Multi-thread or resumed non-single tasks that end before getFileSize() fail. The
                        // error is caught below as 108.
                        if (!isSingleTask() && (threadCount > 1 || hadData) && threadInfo.getFileSize() > 0 && threadInfo.getDownloaded() < threadInfo.getFileSize()) {
                            throw new IOException("Unexpected EOF");
                        }
                        updateProgress(true);
                        break;
                    }
                    // isWrite tells the handler below whether this attempt wrote anything, which
                    // decides how an early "end of stream" is reported.
                    if (read > 0) {
                        isWrite = true;
                    }
                    // With async writes the last chunk is cut at getFileSize(). For example, with
                    // getFileSize()=1000, getDownloaded()=900 and read=8192, only 100 bytes are written and the loop
                    // ends. If nothing remains, nothing is written.
                    if (isAsync && threadInfo.getDownloaded() + read > threadInfo.getFileSize()) {
                        // write only up to the thread's length, then stop
                        int shift = (int) (threadInfo.getFileSize() - threadInfo.getDownloaded());
                        if (shift > 0) {
                            writer.write(data, 0, shift);
                            threadInfo.addDownloaded(shift);
                         downloadInfo.addDownloaded(shift);
                            updateProgress(true);
                            listener.onProgress(threadInfo.getId(), threadInfo.getDownloaded(), threadInfo.getFileSize(), downloadInfo.getDownloadedBytes(), downloadInfo.getTotalSize(), shift);
                        }
                        break;
                    } else {
                        writer.write(data, 0, read);
                        threadInfo.addDownloaded(read);
                     downloadInfo.addDownloaded(read);
                        updateProgress(false);
                        listener.onProgress(threadInfo.getId(), threadInfo.getDownloaded(), threadInfo.getFileSize(), downloadInfo.getDownloadedBytes(), downloadInfo.getTotalSize(), read);
                    }
                } catch (Exception error) {
                    try {
                        saveProgress(threadInfo, downloadInfo);
                    } catch (Throwable ignored) {
                    }
                    if (!(error instanceof DownloadError)) {
                        checkControl();
                        checkCancelOrPause();
                    }
                    // A non-single task whose stream ends before any byte, while the network is
                    // up, gets 161 with the original message.
                    if (error instanceof ProtocolException && !isSingleTask() && !isWrite && !TextUtils.isEmpty(error.getMessage()) &&
                            error.getMessage().toLowerCase().contains("end of stream") && AppUtils.isNetworkConnected(getContext())) {
                        throw new DownloadError(161, getContext().getString(R.string.error_connection_closed) + ": " + error.getMessage());
                    }
                    throw new DownloadError(108, error);
                }
            }
            // Progress is saved once the stream ends or the range limit is reached. The finally
            // clears inputStream on every path.
            saveProgress(threadInfo, downloadInfo);
        } finally {
            inputStream = null;
        }
    }

    @Override
    public void setFuture(Future future) {
        // Stored so that cancel, pause and isScheduled can reach the scheduled run; the finally in
        // run() clears it.
        this.future = future;
    }

    @Override
    public boolean isScheduled() {
        // A running task counts as scheduled. An idle one counts only while its future is set and
        // not cancelled; a failure while checking counts as not scheduled.
        if (state.get() == 104) {
            return true;
        }
        try {
            return state.get() == 0 && future != null && !future.isCancelled();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public ThreadInfo getThreadInfo() {
        return threadInfo;
    }

    @Override
    public boolean isDownloading() {
        return state.get() == 104;
    }

    @Override
    public void cancelIfIdle() {
        // Like cancelOrPause, but when the task is running or streaming it does nothing rather
        // than pausing.
        if (command.get() == 106 || command.get() == 107) {
            return;
        }
        if (state.get() == 0 && inputStream == null) {
            command.set(100);
            if (this.call != null) {
                try {
                    this.call.cancel();
                } catch (Throwable ignored) {
                }
                this.call = null;
            }
            if (this.future != null) {
                try {
                    this.future.cancel(true);
                } catch (Throwable ignored) {
                }
                this.future = null;
            }
        }
    }
}
