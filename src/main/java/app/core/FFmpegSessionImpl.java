/*
 * Represents an FFmpeg session built on a base session, adding an optional completion callback and
 * a lock-guarded list of statistics entries. The shorter constructors chain to the full one,
 * passing null for the callback and listeners. They also pass the log redirection strategy that
 * FFmpegKitConfig holds at construction time. toString prints the base session's fields, with the
 * arguments joined by FFmpegKitConfig.
 */
package app.core;

import com.arthenica.ffmpegkit.LogRedirectionStrategy;
import com.arthenica.ffmpegkit.FFmpegKitConfig;

import java.util.LinkedList;
import java.util.List;

public class FFmpegSessionImpl extends BaseSession implements SessionContract {
    public final FFmpegSessionCompleteCallback completeCallback;
    public final List logs;
    /**
     * Guards logs, because addLog may be called from several threads and the LinkedList is not
     * synchronized.
     */
    public final Object lock;

    @Override
    public boolean isFFmpeg() {
        // Always true for this type.
        return true;
    }

    public FFmpegSessionImpl(String[] strArr) {
        this(strArr, (FFmpegSessionCompleteCallback) null);
    }

    public FFmpegSessionImpl(String[] strArr, FFmpegSessionCompleteCallback fFmpegSessionCompleteCallback) {
        this(strArr, fFmpegSessionCompleteCallback, (LogListener) null, (StatisticsListener) null);
    }

    public FFmpegSessionImpl(String[] strArr, FFmpegSessionCompleteCallback fFmpegSessionCompleteCallback, LogListener logListener, StatisticsListener statisticsListener) {
        // The strategy is read from global config once, when this constructor runs, so later
        // config changes do not reach this session.
        this(strArr, fFmpegSessionCompleteCallback, logListener, statisticsListener, FFmpegKitConfig.getLogRedirectionStrategy());
    }

    public FFmpegSessionImpl(String[] strArr, FFmpegSessionCompleteCallback fFmpegSessionCompleteCallback, LogListener logListener, StatisticsListener statisticsListener, LogRedirectionStrategy logRedirection) {
        super(strArr, logListener, logRedirection);
        this.completeCallback = fFmpegSessionCompleteCallback;
        // Entries keep their arrival order, and a null completion callback is stored as given.
        this.logs = new LinkedList();
        this.lock = new Object();
    }

    public void addLog(Statistics statistics) {
        synchronized (this.lock) {
            this.logs.add(statistics);
        }
    }

    public FFmpegSessionCompleteCallback getCompleteCallback() {
        return this.completeCallback;
    }

    @Override
    public String toString() {
        return "FFmpegSession{sessionId=" + this.sessionId + ", createTime=" + this.createTime + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ", arguments=" + FFmpegKitConfig.argumentsToString(this.arguments) + ", logs=" + getLogs() + ", state=" + this.state + ", returnCode=" + this.returnCode + ", failStackTrace='" + this.failStackTrace + "'}";
    }
}
