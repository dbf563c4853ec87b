package acr.browser.lightning.utils;

/**
 * Posted on the app's event bus when the download list has to be built again. Carries no data; receiving the type is the whole signal.
 */
public class RecreateDownloadListEvent {
    public RecreateDownloadListEvent() {
    }
}
