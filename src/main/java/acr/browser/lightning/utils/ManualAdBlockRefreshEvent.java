package acr.browser.lightning.utils;

/**
 * Posted on the app's event bus when the user's own (manual) ad-block filters changed, so the
 * blocker reloads them. Carries no data; receiving the type is the whole signal.
 */
public class ManualAdBlockRefreshEvent {
    public ManualAdBlockRefreshEvent() {
    }
}
