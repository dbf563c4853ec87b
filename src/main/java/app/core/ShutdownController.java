/*
 * Interface for querying and triggering shutdown, with a nested listener that receives the new
 * shutdown state as a boolean.
 */
package app.core;

public interface ShutdownController {

    interface StateListener {
        void onStateChanged(boolean shutdown);
    }

    boolean isShutdown();
    void shutdown();
}
