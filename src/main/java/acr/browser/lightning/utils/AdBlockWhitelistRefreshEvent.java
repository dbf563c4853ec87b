package acr.browser.lightning.utils;

/**
 * Posted on the app's event bus when the hosts whitelist changed, so the blocker reloads it.
 * Carries no data; receiving the type is the whole signal.
 */
public class AdBlockWhitelistRefreshEvent {
    public AdBlockWhitelistRefreshEvent() {
    }
}
