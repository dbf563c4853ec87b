package acr.browser.lightning.app;

import com.squareup.otto.Bus;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's object graph: fills the @Inject fields of the screens that ask for it. Its
 * implementation is DaggerAppComponent.
 *
 * A target that is out of the build has no inject(...) here until it joins; then its method
 * comes back here and in DaggerAppComponent. Such a target calls inject(this), so it and its
 * inject(...) here join together.
 * AdBlock gets its mPreferenceManager through AdBlock_MembersInjector when it is provided.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    Bus getBus();

    void inject(acr.browser.lightning.activity.AdblockerSourceManagementActivity activity);

    void inject(acr.browser.lightning.activity.BrowserActivity activity);

    void inject(idm.internet.download.manager.MainActivity activity);

    void inject(acr.browser.lightning.activity.GrabberActivity activity);

    void inject(acr.browser.lightning.bottomsheets.PopupBottomSheet sheet);

    void inject(acr.browser.lightning.activity.BrowserHistoryActivity activity);

    void inject(acr.browser.lightning.activity.PageResourceListActivity activity);

    void inject(acr.browser.lightning.activity.ShortcutMenuStripSettingsActivity activity);

    void inject(ActivityLifecycleListener listener);
}
