package acr.browser.lightning.utils;

/**
 * Posted on the app's event bus when the proxy settings changed, so the open web views apply them. Carries no data; receiving the type is the whole signal.
 */
public class ProxyChangeEvent {
    public ProxyChangeEvent() {
    }
}
