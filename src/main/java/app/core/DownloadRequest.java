package app.core;

import com.aspsine.multithreaddownload.DownloadInfo;

/**
 * What DownloadManager is asked to run: the download's record and whether this start is an
 * automatic retry of an earlier attempt.
 */
public class DownloadRequest {
    public final DownloadInfo info;
    public final boolean retrying;

    public DownloadRequest(DownloadInfo info, boolean retrying) {
        this.info = info;
        this.retrying = retrying;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public boolean isRetrying() {
        return retrying;
    }

    public static class Builder {
        public DownloadInfo info;
        public boolean retrying;

        public Builder setInfo(DownloadInfo info) {
            this.info = info;
            return this;
        }

        public Builder setRetrying(boolean retrying) {
            this.retrying = retrying;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(info, retrying);
        }
    }
}
