package acr.browser.lightning.utils;

/**
 * Posted on the app's event bus when the ad-block filter lists or the hosts lists changed, so the
 * blocker reloads them. Carries no data; receiving the type is the whole signal.
 */
public class AdBlockRefreshEvent {
    public AdBlockRefreshEvent() {
    }
}
