package app.core;

import java.util.Comparator;

/**
 * Orders the tracks of a manifest as the list shows them: video, then audio, then subtitles; within
 * a kind the larger (better) track first.
 */
public class TrackComparator implements Comparator<DownloadTask2> {
    @Override
    public int compare(DownloadTask2 a, DownloadTask2 b) {
        int kind = Integer.compare(rank(a), rank(b));
        if (kind != 0) {
            return kind;
        }
        int size = Long.compare(b.getTotalSize(), a.getTotalSize());
        return size != 0 ? size : Integer.compare(b.getWidth() * b.getHeight(), a.getWidth() * a.getHeight());
    }

    private static int rank(DownloadTask2 track) {
        DownloadTask2.MediaType type = track.getMediaType(false);
        return type == DownloadTask2.MediaType.VIDEO ? 0 : type == DownloadTask2.MediaType.AUDIO ? 1 : 2;
    }
}
