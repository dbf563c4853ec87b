// Stand-in for com.arthenica.ffmpegkit.LogRedirectionStrategy (ffmpeg-kit), which no registry serves.
package com.arthenica.ffmpegkit;

public enum LogRedirectionStrategy {
    PRINT_LOGS_WHEN_NO_CALLBACKS_DEFINED
}
