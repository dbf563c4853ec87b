/*
 * Gives a GrabberActivity its PreferenceManager through Dagger's MembersInjector contract: each
 * injectMembers call pulls a value from the stored provider and assigns it to the activity's
 * mPreferences field.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.preference.PreferenceManager;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class GrabberActivity_MembersInjector implements MembersInjector<GrabberActivity> {
    private final Provider<PreferenceManager> mPreferencesProvider;

    public GrabberActivity_MembersInjector(Provider<PreferenceManager> provider) {
        this.mPreferencesProvider = provider;
    }

    public static MembersInjector<GrabberActivity> create(Provider<PreferenceManager> provider) {
        return new GrabberActivity_MembersInjector(provider);
    }

    public void injectMembers(GrabberActivity grabberActivity) {
        // Queries the provider on every call, so whether activities share one instance depends on
        // the provider.
        injectMPreferences(grabberActivity, this.mPreferencesProvider.get());
    }

    public static void injectMPreferences(GrabberActivity grabberActivity, PreferenceManager preferenceManager) {
        grabberActivity.mPreferences = preferenceManager;
    }
}
