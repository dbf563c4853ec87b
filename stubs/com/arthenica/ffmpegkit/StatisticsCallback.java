// Stand-in for com.arthenica.ffmpegkit.StatisticsCallback (ffmpeg-kit), which no registry serves. The statistics
// record itself was decompiled into the app as app.core.Statistics.
package com.arthenica.ffmpegkit;

import app.core.Statistics;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
