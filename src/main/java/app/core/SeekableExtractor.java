/*
 * Contract for a media extractor that reads from an input, exposes an optional seek map and
 * restarts at a position.
 */
package app.core;

import androidx.annotation.Nullable;

import io.bidmachine.media3.extractor.ExtractorInput;
import io.bidmachine.media3.extractor.SeekMap;

import java.io.IOException;

public interface SeekableExtractor {

    long read(ExtractorInput input) throws IOException;


    @Nullable
    SeekMap createSeekMap();


    void startSeek(long position);


}
