// Stand-in for com.arthenica.ffmpegkit.FFmpegKitConfig (ffmpeg-kit), which no registry serves. FFmpeg cannot run
// here: loadNativeLibraries() fails as a missing native library does, so the app reports FFmpeg as unavailable; the
// other members only keep the settings they are given.
package com.arthenica.ffmpegkit;

public class FFmpegKitConfig {
    /** The SAF bridge of the app's ffmpeg-kit build: opens a file descriptor for a SAF id and closes it again. */
    public interface SafCallback {
        int openSafId(int safId);

        int closeFd(int fd);
    }

    private static final String TAG = "ffmpeg-kit";
    private static volatile SafCallback safCallback;
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile Level logLevel = Level.AV_LOG_FATAL;
    private static volatile boolean redirectionEnabled;

    private FFmpegKitConfig() {
    }

    public static void loadNativeLibraries() {
        throw new UnsatisfiedLinkError("ffmpeg-kit native libraries are not available");
    }

    public static String getTag() {
        return TAG;
    }

    public static void enableRedirection() {
        redirectionEnabled = true;
    }

    public static void disableRedirection() {
        redirectionEnabled = false;
    }

    public static LogRedirectionStrategy getLogRedirectionStrategy() {
        return LogRedirectionStrategy.PRINT_LOGS_WHEN_NO_CALLBACKS_DEFINED;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void setLogLevel(Level level) {
        if (level != null) {
            logLevel = level;
        }
    }

    public static boolean isSafCallbackSet() {
        return safCallback != null;
    }

    public static void setSafCallback(SafCallback callback) {
        safCallback = callback;
    }

    /** The arguments joined by single spaces, as FFmpeg receives them. */
    public static String argumentsToString(String[] arguments) {
        if (arguments == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(arguments[i]);
        }
        return builder.toString();
    }
}
