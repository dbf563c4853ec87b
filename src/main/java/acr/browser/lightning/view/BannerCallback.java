package acr.browser.lightning.view;

/**
 * Posted on the app's event bus when a banner ad finished loading, telling whether one was
 * loaded, so the screens that show banners can show it.
 */
public class BannerCallback {
    private final boolean loaded;

    public BannerCallback(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
