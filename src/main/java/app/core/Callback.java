/*
 * Listener contract with a start notification and a text-message callback.
 */
package app.core;

public interface Callback {
    void onStart();

    void onMessage(String message);
}
