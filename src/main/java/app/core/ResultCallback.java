/*
 * Callback with two outcomes: a failure carrying a message, or a response carrying two strings and
 * a result object.
 */
package app.core;

public interface ResultCallback {
    void onFailure(String message);

    void onResponse(String first, String second, Object result);
}
