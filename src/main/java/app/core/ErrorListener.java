package app.core;

/**
 * Told when opening a file with the chosen app failed; gets itself and the error (may be null).
 */
public interface ErrorListener {
    void onError(ErrorListener listener, Object error);
}
