/*
 * Downloads one byte range of a file as one thread of a larger download, with its record kept by
 * DownloadManager2. The constructor takes its index and length from the ThreadInfo. onPrepare
 * registers that record once, createHeaders asks the server for the remaining bytes, and
 * saveProgress writes the bytes done back through the manager and notifies the listener. The
 * setters return the task itself, so calls can be chained.
 */
package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class RangeDownloadTask extends AbstractDownloadTask {
    /**
     * When true and no bytes are done yet, the fallback path in createHeaders sends no Range
     * header.
     */
    public   boolean           openEnded    = false;

    public   int               priority     = 0;

    public   long              length       = 0;

    public   int               index        = -1;

    public final DownloadManager2 manager;

    public int retries = 0;

    public RangeDownloadTask(Context context, DownloadInfo info, int responseCode, ThreadInfo threadInfo, DownloadManager2 manager, DownloadTask3.Listener listener, String auth){
        super(context, info, responseCode, threadInfo, listener, auth);
        this.manager = manager;
        this.index = threadInfo.getId();
        this.length = threadInfo.getFileSize();
        this.retries = 0;
    }
    @Override
    public boolean isOpenEnded() {
        return this.openEnded;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    public DownloadTask3 withPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public long getLength() {
        return this.length;
    }

    @Override
    public DownloadTask3 setLength(long length) {
        this.length = length;
        return this;
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * A ranged request succeeds with 206 Partial Content, not 200.
     */
    @Override
    public int getExpectedCode() {
        return HttpURLConnection.HTTP_PARTIAL;
    }

    @Override
    public void onPrepare(ThreadInfo threadInfo, DownloadInfo downloadInfo) {
        String progress = threadInfo.getName();
        int threadId = threadInfo.getId();
        // Checking first keeps repeated prepares from inserting a second record for the same name
        // and id.
        if(!manager.hasThread(progress, threadId)){
            manager.insertThread(threadInfo);
            listener.onUpdate();
        }
    }

    @Override
    public Map createHeaders(ThreadInfo threadInfo, boolean httpRangeSupport) {
        Map headers = new HashMap<>();
        // The offset resumes after bytes already stored, e.g. start 100 plus 50 downloaded gives
        // 150.
        long offset = threadInfo.getStart() + threadInfo.getDownloaded();
        long end = threadInfo.getEnd();
        if(offset > 0 || end > 0) {
            // With start 100, downloaded 50, end 199 and range support, this sends
            // "bytes=150-199".
            if (httpRangeSupport && end > 0) {
                headers.put("Range", "bytes=" + offset + "-" + end);
            } else {
                // Without a usable end, an open range is sent when resuming, or as "bytes=0-" for
                // a fresh task that is not open-ended.
                if (offset > 0 || !isOpenEnded()) {
                    headers.put("Range", "bytes=" + offset + "-");
                }
            }
        }
        // Asks for an unencoded body so byte offsets match the raw file bytes.
        headers.put("Accept-Encoding", "identity");
        return headers;
    }

    @Override
    public void onThreadComplete(ThreadInfo threadInfo, DownloadInfo downloadInfo) {

    }

    @Override
    public RangeDownloadTask copy(){
        // The thread record is reloaded from the manager by key and index, so the copy starts from
        // the saved progress.
        RangeDownloadTask copy = new RangeDownloadTask(getContext(),
            downloadInfo,
            threadCount,
            manager.getThreadInfo(downloadInfo.getKey(), index),
            manager,
            listener,
            userAgent);
        // The retry count carries over, so the limit spans all copies of a task.
        copy.retries = retries;
        return copy;
    }

    public RangeDownloadTask setOpenEnded(boolean endless){
        this.openEnded = endless;
        return this;
    }

    @Override
    public void saveProgress(ThreadInfo threadInfo, DownloadInfo downloadInfo) {
        manager.updateThreadFinished(threadInfo.getName(), threadInfo.getId(),
            threadInfo.getDownloaded(), downloadInfo != null ? downloadInfo.getElapsedTime() : 0);
        listener.onUpdate();
    }

    // Allows at most two retries.
    @Override
    public boolean canRetry(){
        // Each call counts as an attempt: from 0 the first two calls return true and the third
        // returns false.
        return ++retries <= 2;
    }
}
