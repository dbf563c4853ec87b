package app.core;

import android.text.TextUtils;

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

    /**
     * Where the files of this request go: the download's own folder, else the default download
     * folder of the settings.
     */
    public Config getConfig() {
        return new Config(info);
    }

    public static class Config {
        public final DownloadInfo info;

        public Config(DownloadInfo info) {
            this.info = info;
        }

        /**
         * True when custom folders are allowed and the download names its own folder.
         */
        public boolean useCustomDir(boolean allowed) {
            return allowed && info != null && !TextUtils.isEmpty(info.getDirectory());
        }

        public String getCustomDir() {
            return info != null ? info.getDirectory() : null;
        }

        public String getDefaultDir() {
            return AppUtils.getSettings(AppUtils.getAppContext()).getDefaultDir();
        }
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
