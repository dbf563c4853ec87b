/*
 * Builds the app's shared objects and hands them to the injection targets. The constructor wraps
 * each factory in DoubleCheck, so nothing is created until its first get(), and every later get()
 * returns that same instance for the life of this component. The bus, preferences, ad blocker,
 * history database and bookmark manager are therefore shared by every target. Each inject method
 * copies those instances into one target, either through its MembersInjector helper or by
 * assigning the field directly. The builder refuses to build without an AppModule, which supplies
 * the context and the bus.
 */
package acr.browser.lightning.app;

import acr.browser.lightning.activity.AdblockerSourceManagementActivity;
import acr.browser.lightning.activity.AdblockerSourceManagementActivity_MembersInjector;
import acr.browser.lightning.activity.BrowserActivity;
import acr.browser.lightning.activity.BrowserActivity_MembersInjector;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.preference.PreferenceManager;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.utils.AdBlock_MembersInjector;

import com.squareup.otto.Bus;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;

/**
 * Written by hand in the shape dagger-compiler gives AppComponent, wired to the bus factory that
 * is checked in. Every binding is a singleton, as the classes are marked @Singleton. The
 * injection targets of AppComponent come back here as they join the build.
 */
public final class DaggerAppComponent implements AppComponent {
    private final Provider<Bus> provideBusProvider;

    /**
     * These are lazy, cached providers for the classes built with the module's application
     * context.
     */
    private final Provider<PreferenceManager> preferenceManagerProvider;
    private final Provider<AdBlock> adBlockProvider;
    private final Provider<HistoryDatabase> historyDatabaseProvider;
    private final Provider<acr.browser.lightning.database.BookmarkManager> bookmarkManagerProvider;

    private DaggerAppComponent(AppModule appModule) {
        this.provideBusProvider = DoubleCheck.provider(AppModule_ProvideBusFactory.create(appModule));
        // provideContext runs at the first get(), so each object receives the application context
        // rather than whatever context created the module.
        this.preferenceManagerProvider = DoubleCheck.provider((Provider<PreferenceManager>) () -> new PreferenceManager(appModule.provideContext()));
        this.adBlockProvider = DoubleCheck.provider((Provider<AdBlock>) () -> {
            AdBlock adBlock = new AdBlock(appModule.provideContext());
            // The ad blocker's PreferenceManager comes from the shared provider, so it is the same
            // instance GrabberActivity receives.
            AdBlock_MembersInjector.injectMPreferenceManager(adBlock, preferenceManagerProvider.get());
            return adBlock;
        });
        this.historyDatabaseProvider = DoubleCheck.provider((Provider<HistoryDatabase>) () -> new HistoryDatabase(appModule.provideContext()));
        this.bookmarkManagerProvider = DoubleCheck.provider((Provider<acr.browser.lightning.database.BookmarkManager>) () -> new acr.browser.lightning.database.BookmarkManager(appModule.provideContext()));
    }

    @Override
    public void inject(AdblockerSourceManagementActivity activity) {
        AdblockerSourceManagementActivity_MembersInjector.injectMAdBlock(activity, adBlockProvider.get());
    }

    @Override
    public void inject(BrowserActivity activity) {
        BrowserActivity_MembersInjector.injectMAdBlock(activity, adBlockProvider.get());
        // This field is assigned directly rather than through a MembersInjector, so it must stay
        // visible to this package.
        activity.mHistoryDatabase = historyDatabaseProvider.get();
    }

    @Override
    public void inject(idm.internet.download.manager.MainActivity activity) {
        // This is assigned directly, like BrowserActivity's history field.
        activity.historyDatabase = historyDatabaseProvider.get();
    }

    @Override
    public void inject(acr.browser.lightning.activity.GrabberActivity activity) {
        acr.browser.lightning.activity.GrabberActivity_MembersInjector.injectMPreferences(activity, preferenceManagerProvider.get());
    }

    @Override
    public void inject(acr.browser.lightning.bottomsheets.PopupBottomSheet sheet) {
        acr.browser.lightning.bottomsheets.PopupBottomSheet_MembersInjector.injectMAdBlock(sheet, adBlockProvider.get());
    }

    @Override
    public void inject(acr.browser.lightning.activity.BrowserHistoryActivity activity) {
        acr.browser.lightning.activity.BrowserHistoryActivity_MembersInjector.injectMEventBus(activity, provideBusProvider.get());
        acr.browser.lightning.activity.BrowserHistoryActivity_MembersInjector.injectMHistoryDatabase(activity, historyDatabaseProvider.get());
    }

    @Override
    public void inject(acr.browser.lightning.activity.PageResourceListActivity activity) {
        acr.browser.lightning.activity.PageResourceListActivity_MembersInjector.injectMEventBus(activity, provideBusProvider.get());
        acr.browser.lightning.activity.PageResourceListActivity_MembersInjector.injectMAdBlock(activity, adBlockProvider.get());
    }

    @Override
    public void inject(acr.browser.lightning.activity.ShortcutMenuStripSettingsActivity activity) {
        acr.browser.lightning.activity.ShortcutMenuStripSettingsActivity_MembersInjector.injectMBookmarkManager(activity, bookmarkManagerProvider.get());
    }

    @Override
    public void inject(ActivityLifecycleListener listener) {
        // The listener gets the same HistoryDatabase instance as BrowserActivity, MainActivity and
        // BrowserHistoryActivity.
        ActivityLifecycleListener_MembersInjector.injectMHistoryDatabase(listener, historyDatabaseProvider.get());
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Bus getBus() {
        // Every call returns the one bus the module made, through the cached provider.
        return provideBusProvider.get();
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        /**
         * It returns the builder so the calls can be chained, as BrowserApp.initApp does.
         */
        public Builder appModule(AppModule appModule) {
            this.appModule = appModule;
            return this;
        }

        public AppComponent build() {
            // A builder used without appModule(...) fails here with an IllegalStateException
            // naming AppModule, instead of passing a null module to the providers.
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(appModule);
        }
    }
}
