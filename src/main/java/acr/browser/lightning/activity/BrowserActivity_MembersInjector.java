/*
 * Fills BrowserActivity's AdBlock field from a provider. The constructor or create keeps the
 * provider, and each injectMembers call takes one instance from it and assigns it through
 * injectMAdBlock.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.utils.AdBlock;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class BrowserActivity_MembersInjector implements MembersInjector<BrowserActivity> {
    private final Provider<AdBlock> mAdBlockProvider;

    public BrowserActivity_MembersInjector(Provider<AdBlock> mAdBlockProvider) {
        this.mAdBlockProvider = mAdBlockProvider;
    }

    public static MembersInjector<BrowserActivity> create(Provider<AdBlock> mAdBlockProvider) {
        return new BrowserActivity_MembersInjector(mAdBlockProvider);
    }

    /**
     * Assigns the field directly, so BrowserActivity.mAdBlock must stay visible from this package.
     */
    public static void injectMAdBlock(BrowserActivity instance, AdBlock mAdBlock) {
        instance.mAdBlock = mAdBlock;
    }

    @Override
    public void injectMembers(BrowserActivity instance) {
        // The provider is asked on every call, so whether two activities get the same AdBlock
        // depends on the provider it was given.
        injectMAdBlock(instance, mAdBlockProvider.get());
    }
}
