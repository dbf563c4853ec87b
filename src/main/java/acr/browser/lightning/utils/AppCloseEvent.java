package acr.browser.lightning.utils;

/**
 * Posted on the app's event bus when the app is being closed. Carries no data; receiving the type is the whole signal.
 */
public class AppCloseEvent {
    public AppCloseEvent() {
    }
}
