package acr.browser.lightning.app;

import android.content.Context;

import acr.browser.lightning.activity.AdblockerSourceManagementActivity;
import acr.browser.lightning.activity.AdblockerSourceManagementActivity_MembersInjector;
import acr.browser.lightning.activity.BrowserHistoryActivity;
import acr.browser.lightning.activity.BrowserHistoryActivity_MembersInjector;
import acr.browser.lightning.activity.GrabberActivity;
import acr.browser.lightning.activity.GrabberActivity_MembersInjector;
import acr.browser.lightning.activity.PageResourceListActivity;
import acr.browser.lightning.activity.PageResourceListActivity_MembersInjector;
import acr.browser.lightning.activity.ShortcutMenuStripSettingsActivity;
import acr.browser.lightning.activity.ShortcutMenuStripSettingsActivity_MembersInjector;
import acr.browser.lightning.bottomsheets.PopupBottomSheet;
import acr.browser.lightning.bottomsheets.PopupBottomSheet_MembersInjector;
import acr.browser.lightning.database.BookmarkManager;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.preference.PreferenceManager;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.utils.AdBlock_MembersInjector;

import com.squareup.otto.Bus;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import idm.internet.download.manager.MainActivity;

/**
 * Written by hand in the shape dagger-compiler gives AppComponent, wired to the member injectors
 * and the bus factory that are checked in. Every binding is a singleton, as the classes are
 * marked @Singleton.
 */
public final class DaggerAppComponent implements AppComponent {
    private final Provider<Context> contextProvider;
    private final Provider<Bus> provideBusProvider;
    private final Provider<HistoryDatabase> historyDatabaseProvider;
    private final Provider<PreferenceManager> preferenceManagerProvider;
    private final Provider<AdBlock> adBlockProvider;
    private final Provider<BookmarkManager> bookmarkManagerProvider;

    private DaggerAppComponent(AppModule appModule) {
        this.contextProvider = appModule::provideContext;
        this.provideBusProvider = DoubleCheck.provider(AppModule_ProvideBusFactory.create(appModule));
        this.historyDatabaseProvider = singleton(() -> new HistoryDatabase(contextProvider.get()));
        this.preferenceManagerProvider = singleton(() -> new PreferenceManager(contextProvider.get()));
        this.adBlockProvider = singleton(() -> {
            AdBlock adBlock = new AdBlock(contextProvider.get());
            AdBlock_MembersInjector.injectMPreferenceManager(adBlock, preferenceManagerProvider.get());
            return adBlock;
        });
        this.bookmarkManagerProvider = singleton(() -> new BookmarkManager(contextProvider.get()));
    }

    private static <T> Provider<T> singleton(dagger.internal.Provider<T> provider) {
        return DoubleCheck.provider(provider);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(AdblockerSourceManagementActivity activity) {
        AdblockerSourceManagementActivity_MembersInjector.injectMAdBlock(activity, adBlockProvider.get());
    }

    @Override
    public void inject(BrowserHistoryActivity activity) {
        BrowserHistoryActivity_MembersInjector.injectMEventBus(activity, provideBusProvider.get());
        BrowserHistoryActivity_MembersInjector.injectMHistoryDatabase(activity, historyDatabaseProvider.get());
    }

    @Override
    public void inject(GrabberActivity activity) {
        GrabberActivity_MembersInjector.injectMPreferences(activity, preferenceManagerProvider.get());
    }

    @Override
    public void inject(PageResourceListActivity activity) {
        PageResourceListActivity_MembersInjector.injectMEventBus(activity, provideBusProvider.get());
        PageResourceListActivity_MembersInjector.injectMAdBlock(activity, adBlockProvider.get());
    }

    @Override
    public void inject(ShortcutMenuStripSettingsActivity activity) {
        ShortcutMenuStripSettingsActivity_MembersInjector.injectMBookmarkManager(activity, bookmarkManagerProvider.get());
    }

    @Override
    public void inject(ActivityLifecycleListener listener) {
        ActivityLifecycleListener_MembersInjector.injectMHistoryDatabase(listener, historyDatabaseProvider.get());
    }

    @Override
    public void inject(PopupBottomSheet bottomSheet) {
        PopupBottomSheet_MembersInjector.injectMAdBlock(bottomSheet, adBlockProvider.get());
    }

    /**
     * MainActivity declares no @Inject members, so there is nothing to fill.
     */
    @Override
    public void inject(MainActivity activity) {
    }

    @Override
    public Bus getBus() {
        return provideBusProvider.get();
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = appModule;
            return this;
        }

        public AppComponent build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(appModule);
        }
    }
}
