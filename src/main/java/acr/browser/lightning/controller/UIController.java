package acr.browser.lightning.controller;

import acr.browser.lightning.view.LightningView;

import android.os.Message;

import app.core.ActivityHost;

/**
 * The browser screen as its tabs and sheets see it: finds a tab by id, opens a page's pop-up
 * window, shows the snack bar, and is the screen background work shows its loading state on.
 */
public interface UIController {

    /**
     * The open tab with the id, or null when it is closed.
     */
    LightningView getTabById(int tabId);

    boolean isDarkTheme();

    /**
     * Opens the window a page asked for (resultMsg carries the WebViewTransport of the request)
     * in a new tab. allowAsTab and allowAlways are the user's choice to let the source page open
     * windows from now on.
     */
    void onCreateWindow(LightningView opener, String sourceUrl, Message resultMsg, boolean allowAsTab, boolean allowAlways);

    ActivityHost getLoadingOverlaySubject();

    /**
     * Shows the message in the snack bar, with an action button when both action and onAction
     * are given; hide makes the bar take no space once it goes.
     */
    void showSnackView(CharSequence message, CharSequence action, Runnable onAction, boolean hide, int duration);
}
