/*
 * Fills its page from the settings_display preference resource when it is created.
 */
package acr.browser.lightning.fragment;

import android.os.Bundle;

import idm.internet.download.manager.R;

/**
 * The browser's display settings page (images, previews, text zoom).
 */
public class DisplaySettingsFragment extends LightningPreferenceFragment {

    @Override
    public String getTAG() {
        // This is the fully qualified class name, the same string SettingsActivity uses as
        // TAB_DISPLAY_FRAGMENT_NAME.
        return DisplaySettingsFragment.class.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_display);
    }
}
