package app.core;

/**
 * One saved browser tab as the tab tables store it: its id, address, title, desktop mode and
 * position among the tabs.
 */
public class BrowserTab {
    private final int tabId;
    private final String url;
    private final String title;
    private final boolean desktopMode;
    private final int orderId;

    public BrowserTab(int tabId, String url, String title, boolean desktopMode, int orderId) {
        this.tabId = tabId;
        this.url = url;
        this.title = title;
        this.desktopMode = desktopMode;
        this.orderId = orderId;
    }

    public int getTabId() {
        return tabId;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDesktopMode() {
        return desktopMode;
    }

    public int getOrderId() {
        return orderId;
    }
}
