package acr.browser.lightning.activity;

/**
 * The app's own way into the browser (tiles, notifications, the download service): does what
 * BrowserLauncher does, but is not exported to other apps.
 */
public class BrowserLauncherInternal extends BrowserLauncher {
}
