/*
 * Holds the values of the latest event of one download so they can be read back after the event
 * has passed on. Each setter overwrites one field and returns the same object, so an event is
 * recorded by one chained call. Nothing is reset between events: a field that an event does not
 * set keeps whatever an earlier event left there. toError turns the recorded DownloadException
 * into the DownloadError the service expects.
 */
package app.core;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.TreeMap;

/**
 * The last event of a download as DownloadEventDispatcher records it before passing it on: the
 * event code, the values the event carried, and the download's record (getStats). Setters return
 * this state so they can be chained.
 */
public class DownloadState {
    /**
     * Each new event replaces this code. The values that event did not carry still belong to
     * earlier events.
     */
    public int eventCode;
    /**
     * Kept until the next setException. toError converts it for the service.
     */
    public DownloadException exception;
    /**
     * Written by setLength and read by getTotal.
     */
    public long total;
    /**
     * Written by forIndex with the index that method is given, and read by getFileLength.
     */
    public long fileLength;
    public long taskId;
    public String url;
    public String savePath;
    public int connections;
    public String fileName;
    public String mimeType;
    public boolean resumable;
    public int segments;
    public String etag;
    public String checksum;
    public int flags;
    public int mode;
    public String agent;
    public DownloadInfo info;
    public String torrentUri;
    public long bytesStart;
    public long bytesEnd;
    public long bytesDone;
    /**
     * setBlocks stores the caller's map by reference, so later changes the caller makes to that
     * map show through getRate.
     */
    public TreeMap blocks;
    /**
     * Read back through getSpeed.
     */
    public float progress;
    /**
     * Written by forSegment and read by getRateLimit.
     */
    public int segmentTotal;
    /**
     * Written by setSegmentEnd and read by getPieceCount.
     */
    public int segmentEnd;

    /**
     * The error to hand to the service: the recorded one when it is a DownloadError, else wrapped.
     */
    public static DownloadError toError(DownloadException exception) {
        // With no recorded exception there is nothing to hand on, so null comes back rather than
        // an empty error.
        if (exception == null) {
            return null;
        }
        // A DownloadError is returned as the same instance, so its code and HTTP status survive.
        // Any other exception becomes the cause of a new DownloadError built by the Throwable
        // constructor, whose HTTP status stays 0.
        return exception instanceof DownloadError ? (DownloadError) exception : new DownloadError(exception);
    }

    public int getEventCode() {
        return eventCode;
    }

    public DownloadState setEventCode(int eventCode) {
        this.eventCode = eventCode;
        return this;
    }

    public DownloadException getException() {
        return exception;
    }

    public DownloadState setException(DownloadException exception) {
        this.exception = exception;
        return this;
    }

    /**
     * The length of the download (total bytes).
     */
    public long getTotal() {
        return total;
    }

    /**
     * Despite its name, this setter fills total, the field getTotal returns.
     */
    public DownloadState setLength(long length) {
        this.total = length;
        return this;
    }

    /**
     * Selects the file position the following setLength belongs to (onCreateFile: length and
     * position); read back with getFileLength.
     */
    public DownloadState forIndex(long index) {
        // The argument is stored in fileLength, so getFileLength returns this index.
        this.fileLength = index;
        return this;
    }

    public long getFileLength() {
        return fileLength;
    }

    /**
     * Records the stream's segment count; the following setSegmentEnd gives the segments done.
     */
    public DownloadState forSegment(int segmentTotal) {
        this.segmentTotal = segmentTotal;
        return this;
    }

    public DownloadState setSegmentEnd(int segmentEnd) {
        this.segmentEnd = segmentEnd;
        return this;
    }

    /**
     * The stream's segment count.
     */
    public int getRateLimit() {
        return segmentTotal;
    }

    /**
     * The stream's segments done.
     */
    public int getPieceCount() {
        return segmentEnd;
    }

    public long getTaskId() {
        return taskId;
    }

    public DownloadState setTaskId(long taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public DownloadState setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getSavePath() {
        return savePath;
    }

    public DownloadState setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public int getConnections() {
        return connections;
    }

    public DownloadState setConnections(int connections) {
        this.connections = connections;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public DownloadState setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public DownloadState setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public boolean isResumable() {
        return resumable;
    }

    public DownloadState setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public int getSegments() {
        return segments;
    }

    public DownloadState setSegments(int segments) {
        this.segments = segments;
        return this;
    }

    public String getEtag() {
        return etag;
    }

    public DownloadState setEtag(String etag) {
        this.etag = etag;
        return this;
    }

    public String getChecksum() {
        return checksum;
    }

    public DownloadState setChecksum(String checksum) {
        this.checksum = checksum;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    public DownloadState setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public DownloadState setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public String getAgent() {
        return agent;
    }

    public DownloadState setAgent(String agent) {
        this.agent = agent;
        return this;
    }

    /**
     * The download's record.
     */
    public DownloadInfo getStats() {
        return info;
    }

    public DownloadState setInfo(DownloadInfo info) {
        this.info = info;
        return this;
    }

    public String getTorrentUri() {
        return torrentUri;
    }

    public DownloadState setTorrentUri(String torrentUri) {
        this.torrentUri = torrentUri;
        return this;
    }

    public long getBytesStart() {
        return bytesStart;
    }

    public DownloadState setBytesStart(long bytesStart) {
        this.bytesStart = bytesStart;
        return this;
    }

    public long getBytesEnd() {
        return bytesEnd;
    }

    public DownloadState setBytesEnd(long bytesEnd) {
        this.bytesEnd = bytesEnd;
        return this;
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public DownloadState setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
        return this;
    }

    /**
     * The per-part progress map of the last progress event.
     */
    public TreeMap getRate() {
        return blocks;
    }

    public DownloadState setBlocks(TreeMap blocks) {
        this.blocks = blocks;
        return this;
    }

    public DownloadState setProgress(float progress) {
        this.progress = progress;
        return this;
    }

    /**
     * The progress (0-100) of the current processing stage; -1 when the stage reports bytes.
     */
    public float getSpeed() {
        return progress;
    }
}
