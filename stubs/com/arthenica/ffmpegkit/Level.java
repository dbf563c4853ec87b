// Stand-in for com.arthenica.ffmpegkit.Level (ffmpeg-kit), which no registry serves: the FFmpeg log levels the app sets.
package com.arthenica.ffmpegkit;

public enum Level {
    AV_LOG_FATAL
}
