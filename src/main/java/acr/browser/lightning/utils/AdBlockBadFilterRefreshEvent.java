package acr.browser.lightning.utils;

/**
 * Posted on the app's event bus when the list of bad filters changed, so the blocker reloads it.
 * Carries no data; receiving the type is the whole signal.
 */
public class AdBlockBadFilterRefreshEvent {
    public AdBlockBadFilterRefreshEvent() {
    }
}
