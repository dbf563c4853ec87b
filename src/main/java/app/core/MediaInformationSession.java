/*
 * A session that carries its arguments and an optional completion callback, and holds a MediaInfo
 * result set after it runs. Both shorter constructors fill the missing callbacks with null and
 * chain to the three-argument one. That constructor always passes NEVER_PRINT_LOGS as the log
 * strategy. isFFmpeg() returning false marks it apart from FFmpeg sessions. mediaInformation stays
 * null until setMediaInformation is called.
 */
package app.core;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

public class MediaInformationSession
        extends AbstractSession
        implements Session {

    public MediaInfo mediaInformation;

    /**
     * Optional callback invoked when the session completes.
     */
    private final MediaInformationSessionCompleteCallback completeCallback;

    public MediaInformationSession(final String[] arguments) {
        this(arguments, null);
    }

    public MediaInformationSession(final String[] arguments,
                                   final MediaInformationSessionCompleteCallback completeCallback) {
        this(arguments, completeCallback, null);
    }

    public MediaInformationSession(final String[] arguments,
                                   final MediaInformationSessionCompleteCallback completeCallback,
                                   final LogCallback logCallback) {
        super(arguments, logCallback, LogRedirectionStrategy.NEVER_PRINT_LOGS);

        this.completeCallback = completeCallback;
    }

    public MediaInformationSessionCompleteCallback getCompleteCallback() {
        return completeCallback;
    }

    @Override
    public String toString() {
        // getLogsAsString adds every gathered log line, so the text grows with the session's
        // output.
        return "MediaInformationSession{" +
                "sessionId=" + sessionId +
                ", createTime=" + createTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", arguments=" + FFmpegKitConfig.argumentsToString(arguments) +
                ", logs=" + getLogsAsString() +
                ", state=" + state +
                ", returnCode=" + returnCode +
                ", failStackTrace='" + failStackTrace + '\'' +
                '}';
    }

    public MediaInfo getMediaInformation() {
        return mediaInformation;
    }

    public void setMediaInformation(MediaInfo mediaInformation) {
        this.mediaInformation = mediaInformation;
    }

    @Override
    public boolean isFFmpeg() {
        return false;
    }
}
