package acr.browser.lightning.activity;

import android.app.Activity;

/**
 * The browser's incognito launcher icon in the app drawer (enabled or disabled from the settings):
 * opens IncognitoActivity.
 */
public class IncognitoActivityLauncher extends BrowserLauncherAppDrawer {

    @Override
    public Class<? extends Activity> getActivityClass() {
        return IncognitoActivity.class;
    }
}
