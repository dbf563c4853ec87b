/*
 * Wraps the AudioFocusRequest.Builder copy constructor, giving a builder preset from an existing
 * request.
 */
package app.core;

import android.media.AudioFocusRequest;

public abstract class AudioFocusHelper {
    public static AudioFocusRequest.Builder builder(AudioFocusRequest audioFocusRequest) {
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }
}
