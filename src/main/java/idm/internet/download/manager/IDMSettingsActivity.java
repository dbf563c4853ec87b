package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import app.core.ActivityHost;
import app.core.AppSettings;
import app.core.AppUtils;
import app.core.MaterialDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The download manager's settings, in the manner of a PreferenceActivity: without
 * ":android:show_fragment" it lists the eight sections (KEY_1..KEY_8, each the class name of its
 * page); with it, it opens that page with the ":android:show_fragment_args" as its arguments.
 * SETTINGS_FRAGMENT (also FRAGMENT_NAME, FRAGMENT_CLASS) opens the page named by the key of the
 * AppSettingInfo under "ext_app_setting" in the arguments. The pages are framework
 * PreferenceFragments, so the app's preference widgets persist through AppUtils.getPrefs.
 */
public class IDMSettingsActivity extends MyAppCompatActivity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    public static final String SETTINGS_FRAGMENT = IDMSettingsActivity.class.getName() + ":settings";
    public static final String FRAGMENT_NAME = SETTINGS_FRAGMENT;
    public static final String FRAGMENT_CLASS = SETTINGS_FRAGMENT;

    public static final String KEY_1 = GeneralPreferenceFragment.class.getName();
    public static final String KEY_2 = AutomationPreferenceFragment.class.getName();
    public static final String KEY_3 = NotificationPreferenceFragment.class.getName();
    public static final String KEY_4 = SchedulerPreferenceFragment.class.getName();
    public static final String KEY_5 = ProxyPreferenceFragment.class.getName();
    public static final String KEY_6 = TorrentPreferenceFragment.class.getName();
    public static final String KEY_7 = AdvancePreferenceFragment.class.getName();
    public static final String KEY_8 = OtherPreferenceFragment.class.getName();

    static final String[] SECTION_KEYS = {KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7, KEY_8};
    static final int[] SECTION_TITLES = {R.string.settings_general, R.string.automation_settings,
            R.string.notifications, R.string.scheduler_settings, R.string.proxy_settings,
            R.string.torrent_settings, R.string.settings_advanced, R.string.others_settings};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra(":android:show_fragment_args");
            String name = resolveFragment(getIntent().getStringExtra(":android:show_fragment"), args);
            Fragment fragment = name != null ? Fragment.instantiate(this, name, args) : new SectionListFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
            // Opened from a tile (long press, or a tile with no action yet): choose that tile's action.
            AppSettingInfo info = args != null ? args.getParcelable("ext_app_setting") : null;
            if (info != null && info.settingMode >= 2 && info.settingMode <= 5) {
                DownloadDialogs.showTileChooser(this, info.settingMode, null);
            }
        }
    }

    /**
     * The page class to show for a requested name, or null for the list of sections. Only this
     * screen's own pages are accepted.
     */
    public static String resolveFragment(String name, Bundle args) {
        if (SETTINGS_FRAGMENT.equals(name)) {
            AppSettingInfo info = args != null ? args.getParcelable("ext_app_setting") : null;
            name = info != null ? info.getKey() : null;
        }
        if (OverlayPreferenceFragment.class.getName().equals(name)) {
            return name;
        }
        for (String key : SECTION_KEYS) {
            if (key.equals(name)) {
                return name;
            }
        }
        return null;
    }

    /**
     * A preference that names a page (android:fragment) opens it on top of the current one; back
     * returns to the previous page.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        String name = resolveFragment(pref.getFragment(), pref.getExtras());
        if (name == null) {
            return false;
        }
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, Fragment.instantiate(this, name, pref.getExtras()))
                .addToBackStack(name).commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The first screen: one row per section, each opening its page.
     */
    public static class SectionListFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            for (int i = 0; i < SECTION_KEYS.length; i++) {
                Preference section = new EPreference(getActivity());
                section.setKey(SECTION_KEYS[i]);
                section.setPersistent(false);
                section.setTitle(SECTION_TITLES[i]);
                section.setFragment(SECTION_KEYS[i]);
                screen.addPreference(section);
            }
            setPreferenceScreen(screen);
        }
    }

    /**
     * A section page: the preference screen of its xml resource.
     */
    public abstract static class SectionFragment extends PreferenceFragment {
        public abstract int getPreferencesResId();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(getPreferencesResId());
        }

        public AppSettings getSettings() {
            return AppUtils.getSettings(getActivity());
        }
    }

    public static class GeneralPreferenceFragment extends SectionFragment {
        public static final String GENERAL_FRAGMENT = GeneralPreferenceFragment.class.getName();

        @Override
        public int getPreferencesResId() {
            return R.xml.settings_key_1;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The ad SDK's consent state; with consent not required the callback says so.
            findPreference("ads_consent").setOnPreferenceClickListener(preference -> {
                new ConsentUpdateCallback(this).onUpdated();
                return true;
            });
        }
    }

    public static class AutomationPreferenceFragment extends SectionFragment {
        @Override
        public int getPreferencesResId() {
            return R.xml.settings_key_2;
        }
    }

    public static class NotificationPreferenceFragment extends SectionFragment {
        @Override
        public int getPreferencesResId() {
            return R.xml.settings_key_3;
        }
    }

    public static class SchedulerPreferenceFragment extends SectionFragment {
        @Override
        public int getPreferencesResId() {
            return R.xml.settings_key_4;
        }
    }

    public static class ProxyPreferenceFragment extends SectionFragment {
        @Override
        public int getPreferencesResId() {
            return R.xml.settings_key_5;
        }

        /** The proxy of the page's values is the one the next requests take once the page is left. */
        @Override
        public void onPause() {
            super.onPause();
            AppUtils.setupNetworkDefaults();
        }
    }

    public static class TorrentPreferenceFragment extends SectionFragment {
        @Override
        public int getPreferencesResId() {
            return R.xml.settings_key_6;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Trackers for every torrent, loaded from a URL or file: the input dialog stays open
            // (as the loading dialog) until the found trackers are applied or dismissed.
            Preference source = findPreference("idm_pref_trackers_source");
            source.setOnPreferenceClickListener(preference -> {
                new MaterialDialog.Builder(getActivity())
                        .title(preference.getTitle())
                        .autoDismiss(false)
                        .input(null, getSettings().getString("idm_pref_trackers_source", ""), false,
                                (dialog, input) -> new TorrentLoadTask(this, (ActivityHost) getActivity(),
                                        input.toString().trim(), dialog, preference).execute())
                        .positiveText(R.string.action_ok)
                        .negativeText(R.string.action_cancel)
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .show();
                return true;
            });
        }
    }

    public static class AdvancePreferenceFragment extends SectionFragment {
        @Override
        public int getPreferencesResId() {
            return R.xml.settings_key_7;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Preference userAgent = findPreference("idm_pref_user_agent_index");
            int[] labels = {R.string.user_agent_windows, R.string.user_agent_android,
                    R.string.user_agent_linux, R.string.yahoo};
            int preset = getSettings().getUserAgentPreset();
            userAgent.setSummary(labels[preset >= 0 && preset < labels.length ? preset : 0]);
            userAgent.setOnPreferenceClickListener(preference -> {
                showUserAgentDialog(preference, labels);
                return true;
            });
        }

        /**
         * The preset is taken when the dialog closes (UserAgentDismissListener). The last one, a
         * custom user agent, counts only after a text has been entered for it.
         */
        private void showUserAgentDialog(Preference preference, int[] labels) {
            AtomicInteger selected = new AtomicInteger(getSettings().getUserAgentPreset());
            CharSequence[] items = new CharSequence[labels.length];
            for (int i = 0; i < labels.length; i++) {
                items[i] = getString(labels[i]);
            }
            new MaterialDialog.Builder(getActivity())
                    .title(preference.getTitle())
                    .autoDismiss(false)
                    .items(items)
                    .itemsCallbackSingleChoice(selected.get(), (dialog, itemView, which, text) -> {
                        if (which == labels.length - 1) {
                            StringBuilder builder = new StringBuilder();
                            new MaterialDialog.Builder(getActivity())
                                    .title(text)
                                    .input(null, getSettings().getUserAgent(), false, (input, value) -> {
                                        builder.append(value.toString().trim());
                                        getSettings().setUserAgent(builder.toString(), true);
                                    })
                                    .positiveText(R.string.action_ok)
                                    .negativeText(R.string.action_cancel)
                                    .dismissListener(new AdvanceDismissListener(this, builder, selected, dialog))
                                    .show();
                        } else {
                            dialog.dismiss();
                        }
                        return true;
                    })
                    .positiveText(R.string.action_ok)
                    .dismissListener(new UserAgentDismissListener(this, selected, preference, getSettings()))
                    .show();
        }
    }

    public static class OtherPreferenceFragment extends SectionFragment {
        @Override
        public int getPreferencesResId() {
            return R.xml.settings_key_8;
        }
    }

    /**
     * The overlay (control center) page: its values go to the running download service when the
     * page is left.
     */
    public static class OverlayPreferenceFragment extends SectionFragment {
        @Override
        public int getPreferencesResId() {
            return R.xml.settings_overlay;
        }

        @Override
        public void onPause() {
            super.onPause();
            new OverlayRefreshTask(this, (ActivityHost) getActivity()).execute();
        }
    }
}
