package acr.browser.lightning.fragment;

import android.os.Bundle;

import idm.internet.download.manager.R;

/**
 * The browser's general settings page (home page, ad blocking, desktop mode, tabs after a download).
 */
public class GeneralSettingsFragment extends LightningPreferenceFragment {

    @Override
    public String getTAG() {
        return GeneralSettingsFragment.class.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_general);
    }
}
