/*
 * Dagger members injector that fills PageResourceListActivity's event bus and AdBlock fields from
 * two providers. Each injectMembers call gets one value from each provider and assigns the bus
 * before the AdBlock instance.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.utils.AdBlock;

import com.squareup.otto.Bus;
import dagger.MembersInjector;

import javax.inject.Provider;

public final class PageResourceListActivity_MembersInjector implements MembersInjector {
    private final Provider<AdBlock> mAdBlockProvider;
    private final Provider<Bus> mEventBusProvider;

    /**
     * The constructor takes the bus provider first, even though the fields are declared in the
     * other order.
     */
    public PageResourceListActivity_MembersInjector(Provider<Bus> mEventBusProvider, Provider<AdBlock> mAdBlockProvider) {
        this.mEventBusProvider = mEventBusProvider;
        this.mAdBlockProvider = mAdBlockProvider;
    }

    public static MembersInjector create(Provider<Bus> mEventBusProvider, Provider<AdBlock> mAdBlockProvider) {
        return new PageResourceListActivity_MembersInjector(mEventBusProvider, mAdBlockProvider);
    }

    /**
     * The assignment order matches the constructor's parameter order.
     */
    public void injectMembers(PageResourceListActivity pageResourceListActivity) {
        injectMEventBus(pageResourceListActivity, this.mEventBusProvider.get());
        injectMAdBlock(pageResourceListActivity, this.mAdBlockProvider.get());
    }

    /**
     * Static setters allow each field to be assigned without an injector instance.
     */
    public static void injectMAdBlock(PageResourceListActivity pageResourceListActivity, AdBlock adBlock) {
        pageResourceListActivity.mAdBlock = adBlock;
    }

    public static void injectMEventBus(PageResourceListActivity pageResourceListActivity, Bus eventBus) {
        pageResourceListActivity.mEventBus = eventBus;
    }

    @Override
    public void injectMembers(Object object) {
        this.injectMembers((PageResourceListActivity)object);
    }
}
