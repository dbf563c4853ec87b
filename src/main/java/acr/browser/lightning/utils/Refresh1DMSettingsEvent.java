package acr.browser.lightning.utils;

/**
 * Posted on the app's event bus when the download settings were changed from another screen (e.g.
 * the torrent details), so the main screen reloads them. Carries no data.
 */
public class Refresh1DMSettingsEvent {
    public Refresh1DMSettingsEvent() {
    }
}
