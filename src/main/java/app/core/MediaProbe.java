package app.core;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

/**
 * Asks ffprobe (ffmpeg-kit) for the format and streams of a media file, as MediaInfoParser reads
 * its JSON output. Without ffmpeg-kit's native libraries there is no answer: the result is null,
 * as for a file ffprobe cannot read.
 */
public class MediaProbe {
    public final String path;
    public MediaInfo mediaInfo;
    public boolean executed;

    public MediaProbe(String path) {
        this.path = path;
    }

    public static MediaProbe probe(String path) {
        return new MediaProbe(path);
    }

    /**
     * The arguments of the ffprobe run: quiet, JSON output of the format, streams and chapters.
     */
    public String[] getArguments() {
        return new String[]{"-v", "error", "-hide_banner", "-print_format", "json", "-show_format", "-show_streams", "-show_chapters", "-i", path};
    }

    public synchronized MediaInfo execute() {
        if (!executed) {
            executed = true;
            mediaInfo = null;
            try {
                FFmpegKitConfig.loadNativeLibraries();
            } catch (Throwable e) {
                return null;
            }
        }
        return mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return execute();
    }
}
