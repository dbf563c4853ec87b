/*
 * Passes a freshly created exception and CallerMarker's simple class name to
 * StackTraceFinder.findFrame and returns the frame it gives.
 */
package app.core;

public final class CallerLocator {

    public final StackTraceElement locate() {
        return StackTraceFinder.findFrame(new Exception(), CallerMarker.class.getSimpleName());
    }

}
