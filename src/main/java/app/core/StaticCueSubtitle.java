/*
 * Subtitle with a single event at time 0, whose fixed cue list shows at every non-negative time.
 * Before 0 it shows no cues and the next event index is 0. From 0 on there is no next event, which
 * is reported as -1.
 */
package app.core;

import io.bidmachine.media3.common.text.Cue;
import io.bidmachine.media3.common.util.Assertions;
import io.bidmachine.media3.extractor.text.Subtitle;

import java.util.Collections;
import java.util.List;

public final class StaticCueSubtitle implements Subtitle {
    private final List<Cue> cues;

    @Override // io.bidmachine.media3.extractor.text.Subtitle
    public int getEventTimeCount() {
        return 1;
    }

    public StaticCueSubtitle(List<Cue> list) {
        this.cues = list;
    }

    @Override // io.bidmachine.media3.extractor.text.Subtitle
    public int getNextEventTimeIndex(long j) {
        return j < 0 ? 0 : -1;
    }

    @Override // io.bidmachine.media3.extractor.text.Subtitle
    public List<Cue> getCues(long j) {
        return j >= 0 ? this.cues : Collections.emptyList();
    }

    @Override // io.bidmachine.media3.extractor.text.Subtitle
    public long getEventTime(int i) {
        // Index 0 is the only event, so any other index fails the argument check.
        Assertions.checkArgument(i == 0);
        return 0L;
    }
}
