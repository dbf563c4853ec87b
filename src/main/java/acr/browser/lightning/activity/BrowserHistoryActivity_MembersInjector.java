/*
 * Dagger members injector that fills BrowserHistoryActivity's event bus and history database
 * fields from two providers. Each injectMembers call gets one value from each provider and assigns
 * the bus first, then the database.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.database.HistoryDatabase;

import com.squareup.otto.Bus;
import dagger.MembersInjector;

import javax.inject.Provider;

public final class BrowserHistoryActivity_MembersInjector implements MembersInjector {
    private final Provider<Bus> mEventBusProvider;
    /**
     * Supplies the value for mHistoryDatabase on every injection.
     */
    private final Provider<HistoryDatabase> mHistoryDatabaseProvider;

    public BrowserHistoryActivity_MembersInjector(Provider<Bus> mEventBusProvider, Provider<HistoryDatabase> mHistoryDatabaseProvider) {
        this.mEventBusProvider = mEventBusProvider;
        this.mHistoryDatabaseProvider = mHistoryDatabaseProvider;
    }

    public static MembersInjector create(Provider<Bus> mEventBusProvider, Provider<HistoryDatabase> mHistoryDatabaseProvider) {
        return new BrowserHistoryActivity_MembersInjector(mEventBusProvider, mHistoryDatabaseProvider);
    }

    /**
     * Calls each provider's get once per injection, so a non-scoped provider can hand different
     * instances to different activities.
     */
    public void injectMembers(BrowserHistoryActivity browserHistoryActivity) {
        injectMEventBus(browserHistoryActivity, this.mEventBusProvider.get());
        injectMHistoryDatabase(browserHistoryActivity, this.mHistoryDatabaseProvider.get());
    }

    /**
     * Static setters allow the fields to be assigned without an injector instance.
     */
    public static void injectMEventBus(BrowserHistoryActivity browserHistoryActivity, Bus eventBus) {
        browserHistoryActivity.mEventBus = eventBus;
    }

    public static void injectMHistoryDatabase(BrowserHistoryActivity browserHistoryActivity, HistoryDatabase historyDatabase) {
        browserHistoryActivity.mHistoryDatabase = historyDatabase;
    }

    @Override
    public void injectMembers(Object object) {
        this.injectMembers((BrowserHistoryActivity)object);
    }
}
