package app.core;

/**
 * A track of a media download: video, audio or subtitle.
 */
public abstract class MediaTrack extends MediaTrackBase {
    public static final class DownloadStatus {
        public static final DownloadTask2.MediaType VIDEO = DownloadTask2.MediaType.VIDEO;
        public static final DownloadTask2.MediaType AUDIO = DownloadTask2.MediaType.AUDIO;
        public static final DownloadTask2.MediaType SUBTITLE = DownloadTask2.MediaType.SUBTITLE;

        private DownloadStatus() {
        }
    }
}
