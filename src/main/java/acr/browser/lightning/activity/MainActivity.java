package acr.browser.lightning.activity;

/**
 * The browser's normal window: its tabs keep cookies, cache and history.
 */
public class MainActivity extends BrowserActivity {

    @Override
    public boolean isIncognito() {
        return false;
    }
}
