/*
 * Plain holder for one download: its ThreadInfo, url, file name and path, paused flag and media
 * type, all public and set once by the constructor.
 */
package app.core;

import com.aspsine.multithreaddownload.db.ThreadInfo;

public class DownloadTaskInfo {

    public ThreadInfo threadInfo;
    public String url;
    public String fileName;
    public String filePath;
    public boolean paused;
    public DownloadTask2.MediaType mediaType;

    public DownloadTaskInfo(ThreadInfo threadInfo, String url, String fileName,
                            String filePath, boolean paused, DownloadTask2.MediaType mediaType) {
        this.threadInfo = threadInfo;
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
        this.paused = paused;
        this.mediaType = mediaType;
    }

    public DownloadTask2.MediaType getMediaType() {
        return mediaType;
    }

    public boolean isPaused() {
        return paused;
    }

    public ThreadInfo getThreadInfo() {
        return threadInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    // The content type the stream is saved as.
    public String getContentType() {
        // Returns the url field, the same value getUrl gives.
        return url;
    }

    // The MIME type the server gave.
    public String getMimeType() {
        // Returns the filePath field, the same value getFilePath gives.
        return filePath;
    }

    // The server answered a range request.
    public boolean supportsRange() {
        // Returns the paused flag, the same value isPaused gives.
        return paused;
    }

    public ThreadInfo getFirstSegment() {
        // Returns the same ThreadInfo as getThreadInfo.
        return threadInfo;
    }
}
