/*
 * Wraps an ImageSize in a SourceAdapter and returns it as a SourceHandle.
 */
package app.core;

public abstract class SourceWrapperKt {
    public static final SourceHandle wrap(ImageSize imageSize) {
        return new SourceAdapter(imageSize);
    }
}
