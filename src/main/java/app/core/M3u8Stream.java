package app.core;

import java.util.ArrayList;

/**
 * One stream of an HLS (m3u8) link as the connect step hands it on (onM3u8Connected): the
 * playlist parsers' DownloadTask2 under the names DownloadService and ConnectionListener read it
 * by. DownloadTask2 implements it.
 */
public interface M3u8Stream {
    // The stream's address, as the existing downloads are matched against it.
    String getUrl();

    String getUrl(boolean removeParams);

    // The second (audio) address of a stream with separate streams.
    String getRedirectUrl(boolean removeParams);

    long getContentLength();

    boolean isResumable();

    String getFileName();

    int getCategory();

    String getContentType();

    ArrayList getThreadInfos();

    // Converted (TS to MP4/AAC) when saved.
    boolean isStartImmediately();

    // The duration in seconds.
    double getPublishTime();

    boolean isMergeFiles();

    boolean isManageFiles();

    int getThreadCount();

    String getSuffix();

    String getComment();

    boolean hasSslErrors();

    void setSelected(boolean selected);
}
