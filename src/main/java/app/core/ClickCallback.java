/*
 * Callback that reports whether a click was handled or failed.
 */
package app.core;

public interface ClickCallback {

    void clickHandleError();

    void clickHandled();
}
