package acr.browser.lightning.fragment;

import android.preference.PreferenceFragment;

/**
 * Base of the browser's settings pages hosted by SettingsActivity: a framework PreferenceFragment
 * that names itself through getTAG().
 */
public abstract class LightningPreferenceFragment extends PreferenceFragment {

    /**
     * The name the page is shown and looked up under, its class name for the pages in this package.
     */
    public abstract String getTAG();
}
