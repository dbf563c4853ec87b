package app.core;

/**
 * Polled by long-running work, which stops early once it answers true.
 */
public interface CancelSignal {
    boolean isCancelled();
}
