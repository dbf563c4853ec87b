/*
 * Gives an AdBlock its PreferenceManager through Dagger's MembersInjector contract: injectMembers
 * fetches a value from the provider held since construction and sets the mPreferenceManager field.
 */
package acr.browser.lightning.utils;

import acr.browser.lightning.preference.PreferenceManager;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class AdBlock_MembersInjector implements MembersInjector<AdBlock> {
    private final Provider<PreferenceManager> mPreferenceManagerProvider;

    public AdBlock_MembersInjector(Provider<PreferenceManager> provider) {
        this.mPreferenceManagerProvider = provider;
    }

    public static MembersInjector<AdBlock> create(Provider<PreferenceManager> provider) {
        return new AdBlock_MembersInjector(provider);
    }

    public void injectMembers(AdBlock adBlock) {
        injectMPreferenceManager(adBlock, this.mPreferenceManagerProvider.get());
    }

    /**
     * Static, so a caller that already holds a PreferenceManager can assign it without a provider
     * or injector instance.
     */
    public static void injectMPreferenceManager(AdBlock adBlock, PreferenceManager preferenceManager) {
        adBlock.mPreferenceManager = preferenceManager;
    }
}
