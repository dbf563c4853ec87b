package app.core;

import java.util.ArrayList;

/**
 * One stream of an HLS (m3u8) link as the connect step found it: the playlist link (and where it
 * redirected to), its size, its segments as thread infos, and what the add dialog shows and keeps
 * for it. The connect step fills the fields; the dialog marks the streams the user picks.
 */
public class M3u8Stream {
    public String url;
    public String redirectUrl;
    public long contentLength;
    public boolean resumable;
    public String fileName;
    public int category;
    public String contentType;
    public ArrayList threadInfos = new ArrayList();
    public boolean startImmediately;
    public double publishTime;
    public boolean mergeFiles;
    public boolean manageFiles;
    public int threadCount;
    public String suffix;
    public String comment;
    public boolean sslErrors;
    public boolean selected;

    public M3u8Stream() {
    }

    public M3u8Stream(String url, String fileName, long contentLength, ArrayList threadInfos) {
        this.url = url;
        this.fileName = fileName;
        this.contentLength = contentLength;
        this.threadInfos = threadInfos == null ? new ArrayList() : threadInfos;
        this.threadCount = this.threadInfos.size();
    }

    public String getUrl() {
        return url;
    }

    // The playlist link; with orRedirect the redirected link is used while none was recorded.
    public String getUrl(boolean orRedirect) {
        return orRedirect && (url == null || url.isEmpty()) ? redirectUrl : url;
    }

    // The link the playlist redirected to; with orUrl the playlist link when it did not redirect.
    public String getRedirectUrl(boolean orUrl) {
        return orUrl && (redirectUrl == null || redirectUrl.isEmpty()) ? url : redirectUrl;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isResumable() {
        return resumable;
    }

    public String getFileName() {
        return fileName;
    }

    public int getCategory() {
        return category;
    }

    public String getContentType() {
        return contentType;
    }

    public ArrayList getThreadInfos() {
        return threadInfos;
    }

    public boolean isStartImmediately() {
        return startImmediately;
    }

    public double getPublishTime() {
        return publishTime;
    }

    public boolean isMergeFiles() {
        return mergeFiles;
    }

    public boolean isManageFiles() {
        return manageFiles;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getComment() {
        return comment;
    }

    public boolean hasSslErrors() {
        return sslErrors;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
