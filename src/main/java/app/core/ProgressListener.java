package app.core;

/**
 * Gets the result of a step (the chosen app, a path...) together with itself, so the handler can
 * pass it on.
 */
public interface ProgressListener {
    void onResult(ProgressListener listener, Object value);
}
