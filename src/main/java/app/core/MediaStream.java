package app.core;

import com.aspsine.multithreaddownload.db.ThreadInfo;

/**
 * A stream found by probing a media link: its segment entry, the content type it is saved as, the
 * MIME type the server gave, the file name, whether the server answered a range, and the track
 * type.
 */
public class MediaStream {
    public final ThreadInfo threadInfo;
    public final String contentType;
    public final String mimeType;
    public final String name;
    public final boolean partial;
    public final DownloadTask2.MediaType type;

    public MediaStream(ThreadInfo threadInfo, String contentType, String mimeType, String name, boolean partial,
                       DownloadTask2.MediaType type) {
        this.threadInfo = threadInfo;
        this.contentType = contentType;
        this.mimeType = mimeType;
        this.name = name;
        this.partial = partial;
        this.type = type;
    }

    public ThreadInfo getThreadInfo() {
        return threadInfo;
    }

    // The probed length of the stream.
    public long getResolution() {
        return threadInfo == null ? 0 : threadInfo.getFileEnd();
    }

    // The file name the stream is saved under.
    public String getUrl() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isPartial() {
        return partial;
    }

    public DownloadTask2.MediaType getType() {
        return type;
    }

    public boolean isAudioOnly() {
        return type == DownloadTask2.MediaType.AUDIO;
    }

    public CryptoSettings getCryptoSettings() {
        return new CryptoSettings(threadInfo);
    }

    /**
     * The probed segment entry as the playlist segments copy it: its id, its length and the URL
     * it resolved to.
     */
    public static class CryptoSettings {
        private final ThreadInfo threadInfo;

        public CryptoSettings(ThreadInfo threadInfo) {
            this.threadInfo = threadInfo;
        }

        public int getContentType() {
            return threadInfo == null ? -1 : threadInfo.getId();
        }

        public long getBandwidth() {
            return threadInfo == null ? 0 : threadInfo.getFileEnd();
        }

        public String getRelativeUrl() {
            return threadInfo == null ? null : threadInfo.resolvedUrl;
        }
    }
}
