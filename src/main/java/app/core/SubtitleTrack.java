/*
 * Store of timed subtitle cues: add cues, discard those before a time, and query cues or change
 * times in microseconds.
 */
package app.core;

import io.bidmachine.media3.extractor.text.CuesWithTiming;

public interface SubtitleTrack {
    boolean addCues(CuesWithTiming cuesWithTiming, long j);

    void clear();

    void discardCuesBeforeTimeUs(long j);

    CueList getCuesAtTimeUs(long j);

    long getNextCueChangeTimeUs(long j);

    long getPreviousCueChangeTimeUs(long j);
}
