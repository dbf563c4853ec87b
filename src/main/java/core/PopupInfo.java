package core;

/**
 * What a browser tab opened as a popup window keeps about it; EWebView holds it for its tab.
 */
public class PopupInfo {
}
