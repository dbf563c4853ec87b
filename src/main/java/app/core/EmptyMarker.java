/*
 * Exposes a shared EmptyMarker instance created when the class initializes.
 */
package app.core;

public final class EmptyMarker {

    public static final EmptyMarker INSTANCE;

    static {
        INSTANCE = new EmptyMarker();
    }
}
