package acr.browser.lightning.fragment;

import android.os.Bundle;

import idm.internet.download.manager.R;

/**
 * The browser's advanced settings page; from API 29 on its screen is settings_advanced_2, as the settings search reads it.
 */
public class AdvancedSettingsFragment extends LightningPreferenceFragment {

    @Override
    public String getTAG() {
        return AdvancedSettingsFragment.class.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(android.os.Build.VERSION.SDK_INT >= 29 ? R.xml.settings_advanced_2 : R.xml.settings_advanced);
    }
}
