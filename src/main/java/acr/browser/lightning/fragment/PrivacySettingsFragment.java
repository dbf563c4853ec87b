package acr.browser.lightning.fragment;

import android.os.Bundle;

import idm.internet.download.manager.R;

/**
 * The browser's privacy settings page (incognito lock, Safe Browsing, history size).
 */
public class PrivacySettingsFragment extends LightningPreferenceFragment {

    @Override
    public String getTAG() {
        return PrivacySettingsFragment.class.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_privacy);
    }
}
