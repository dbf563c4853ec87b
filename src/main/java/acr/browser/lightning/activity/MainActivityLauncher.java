package acr.browser.lightning.activity;

import android.app.Activity;

/**
 * The browser's main launcher icon in the app drawer (enabled or disabled from the settings):
 * opens MainActivity.
 */
public class MainActivityLauncher extends BrowserLauncherAppDrawer {

    @Override
    public Class<? extends Activity> getActivityClass() {
        return MainActivity.class;
    }
}
