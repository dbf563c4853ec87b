/*
 * Dagger members injector that fills AdblockerSourceManagementActivity's mAdBlock field. create
 * wraps a provider, and each injectMembers call asks that provider for a value and assigns it.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.utils.AdBlock;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdblockerSourceManagementActivity_MembersInjector implements MembersInjector {
    private final Provider<AdBlock> mAdBlockProvider;

    public AdblockerSourceManagementActivity_MembersInjector(Provider<AdBlock> mAdBlockProvider) {
        this.mAdBlockProvider = mAdBlockProvider;
    }

    public static MembersInjector create(Provider<AdBlock> mAdBlockProvider) {
        return new AdblockerSourceManagementActivity_MembersInjector(mAdBlockProvider);
    }

    public void injectMembers(AdblockerSourceManagementActivity adblockerSourceManagementActivity) {
        injectMAdBlock(adblockerSourceManagementActivity, this.mAdBlockProvider.get());
    }

    /**
     * Static so the field can be set directly without building an injector.
     */
    public static void injectMAdBlock(AdblockerSourceManagementActivity adblockerSourceManagementActivity, AdBlock adBlock) {
        adblockerSourceManagementActivity.mAdBlock = adBlock;
    }

    @Override
    public void injectMembers(Object object) {
        this.injectMembers((AdblockerSourceManagementActivity)object);
    }
}
