package acr.browser.lightning.activity;

/**
 * The browser's incognito window: its tabs load nothing from the cache and forget what they
 * loaded when they close.
 */
public class IncognitoActivity extends BrowserActivity {

    @Override
    public boolean isIncognito() {
        return true;
    }
}
