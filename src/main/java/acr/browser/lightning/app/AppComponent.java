package acr.browser.lightning.app;

import acr.browser.lightning.activity.AdblockerSourceManagementActivity;
import acr.browser.lightning.activity.BrowserHistoryActivity;
import acr.browser.lightning.activity.GrabberActivity;
import acr.browser.lightning.activity.PageResourceListActivity;
import acr.browser.lightning.activity.ShortcutMenuStripSettingsActivity;
import acr.browser.lightning.bottomsheets.PopupBottomSheet;

import com.squareup.otto.Bus;

import javax.inject.Singleton;

import dagger.Component;
import idm.internet.download.manager.MainActivity;

/**
 * The app's object graph: fills the @Inject fields of the screens that ask for it. Its
 * implementation is DaggerAppComponent.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(AdblockerSourceManagementActivity activity);

    void inject(BrowserHistoryActivity activity);

    void inject(GrabberActivity activity);

    void inject(PageResourceListActivity activity);

    void inject(ShortcutMenuStripSettingsActivity activity);

    void inject(ActivityLifecycleListener listener);

    void inject(PopupBottomSheet bottomSheet);

    void inject(MainActivity activity);

    Bus getBus();
}
