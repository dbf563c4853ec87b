package app.core;

import android.media.MediaParser;

public abstract class MediaInputReaders {
  /**
   * Casts the given object to a {@link MediaParser.InputReader}.
   * @param reader The object to cast.
   * @return The object as a {@link MediaParser.InputReader}.
   */
  public static MediaParser.InputReader toInputReader(Object reader) {
    // Throws ClassCastException for other types; null is returned unchanged.
    return (MediaParser.InputReader) reader;
  }
}
