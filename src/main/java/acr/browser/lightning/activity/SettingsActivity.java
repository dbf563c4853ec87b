package acr.browser.lightning.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import java.util.List;

import idm.internet.download.manager.R;

/**
 * The browser's settings: one page per tab. Callers open a page directly with
 * ":android:show_fragment" set to one of the TAB_..._FRAGMENT_NAME values (and its arguments in
 * ":android:show_fragment_args"); without it the list of pages is shown.
 */
public class SettingsActivity extends PreferenceActivity {

    public static final String TAB_GENERAL_FRAGMENT_NAME = "acr.browser.lightning.fragment.GeneralSettingsFragment";
    public static final String TAB_BOOKMARK_FRAGMENT_NAME = "acr.browser.lightning.fragment.BookmarkSettingsFragment";
    public static final String TAB_DISPLAY_FRAGMENT_NAME = "acr.browser.lightning.fragment.DisplaySettingsFragment";
    public static final String TAB_PRIVACY_FRAGMENT_NAME = "acr.browser.lightning.fragment.PrivacySettingsFragment";
    public static final String TAB_WEBSITE_PERMISSION_FRAGMENT_NAME = "acr.browser.lightning.fragment.WebsitePermissionSettingsFragment";
    public static final String TAB_ACCESSIBILITY_FRAGMENT_NAME = "acr.browser.lightning.fragment.AccessibilitySettingsFragment";
    public static final String TAB_ADVANCE_FRAGMENT_NAME = "acr.browser.lightning.fragment.AdvancedSettingsFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A page whose fragment is not in the app falls back to the list of pages instead of
        // failing to instantiate.
        String fragment = getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
        if (fragment != null && !isValidFragment(fragment)) {
            getIntent().removeExtra(EXTRA_SHOW_FRAGMENT);
            getIntent().removeExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS);
        }
        super.onCreate(savedInstanceState);
    }

    /** The pages of the list, in its order, with their titles; those not in the app are left out. */
    static final String[] PAGES = {TAB_GENERAL_FRAGMENT_NAME, TAB_DISPLAY_FRAGMENT_NAME, TAB_PRIVACY_FRAGMENT_NAME,
            TAB_ACCESSIBILITY_FRAGMENT_NAME, TAB_ADVANCE_FRAGMENT_NAME};
    static final int[] PAGE_TITLES = {R.string.settings_general, R.string.settings_display, R.string.settings_privacy,
            R.string.accessibility, R.string.settings_advanced};

    @Override
    public void onBuildHeaders(List<Header> target) {
        for (int i = 0; i < PAGES.length; i++) {
            if (isValidFragment(PAGES[i])) {
                Header header = new Header();
                header.title = getString(PAGE_TITLES[i]);
                header.fragment = PAGES[i];
                target.add(header);
            }
        }
    }

    /**
     * Only the browser's own preference pages may be shown here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (fragmentName == null || !fragmentName.startsWith("acr.browser.lightning.fragment.")) {
            return false;
        }
        try {
            return PreferenceFragment.class.isAssignableFrom(Class.forName(fragmentName));
        } catch (Throwable e) {
            return false;
        }
    }
}
