/*
 * Shows each bound preference's current value as its summary, both right away and after every
 * change. The bind methods install one shared static listener on a preference, then call it once
 * by hand with the value read from the app's stored preferences. The listener then runs again on
 * each user edit. The listener picks a format by preference type first (lists, ringtones), then by
 * key for known settings. Some keys also have side effects: enabling the proxy fields or saving
 * the link-cleanup period to the app settings.
 */
package acr.browser.lightning.utils;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.Html;
import android.text.TextUtils;

import app.core.AppUtils;

import idm.internet.download.manager.ERingtonePreference;
import idm.internet.download.manager.ESwitchPreference;
import idm.internet.download.manager.R;

public class IPreferenceBinder {

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static final Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Branches are checked in order, so the type checks win over key checks. A Boolean only
        // gets the enable/never wording if its key matched no earlier branch. Anything left over
        // shows its plain string.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // A null value is accepted without touching the summary.
            if(value == null)
                return true;

            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // Returns -1 when the value is not among the entry values, which clears the
                // summary below.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

                try {
                    if (preference.getKey().equals("idm_pref_proxy_type")) {
                        // The host, port, user and password fields are enabled only for an entry
                        // past the first one. Index 0 (the first entry) and -1 (not found) both
                        // disable them.
                        preference.getPreferenceManager().findPreference("idm_pref_proxy_host").setEnabled(index > 0);
                        preference.getPreferenceManager().findPreference("idm_pref_proxy_port").setEnabled(index > 0);
                        preference.getPreferenceManager().findPreference("idm_pref_proxy_user").setEnabled(index > 0);
                        preference.getPreferenceManager().findPreference("idm_pref_proxy_pass").setEnabled(index > 0);
                    }
                } catch (Throwable e) {

                }
                try {
                    if (preference.getKey().equals("idm_pref_customize_progress_bar")) {
                        // A value that is not a number falls back to 0 and takes the final branch,
                        // the same as an explicit 0. Modes 3 and 4 share one label and modes 1 and
                        // 2 share another; the suffix differs between download and speed.
                        int mode = AppUtils.toIntOrDefault(stringValue, 0);
                        if (mode == 4)
                            preference.setSummary(TextUtils.concat(preference.getContext().getString(R.string.progress_bar_customization_mode1, "%% + MB / MB"), " (", AppUtils.formatLabel(preference.getContext().getString(R.string.speed)),")"));
                        else if (mode == 3)
                            preference.setSummary(TextUtils.concat(preference.getContext().getString(R.string.progress_bar_customization_mode1, "%% + MB / MB"), " (", AppUtils.formatLabel(preference.getContext().getString(R.string.action_download)),")"));
                        else if (mode == 2)
                            preference.setSummary(TextUtils.concat(preference.getContext().getString(R.string.progress_bar_customization_mode2), " (", AppUtils.formatLabel(preference.getContext().getString(R.string.speed)),")"));
                        else if (mode == 1)
                            preference.setSummary(TextUtils.concat(preference.getContext().getString(R.string.progress_bar_customization_mode2), " (", AppUtils.formatLabel(preference.getContext().getString(R.string.action_download)),")"));
                        else
                            preference.setSummary(preference.getContext().getString(R.string.progress_bar_customization_mode3));
                    }
                } catch (Throwable e) {

                }
            } else if (preference instanceof RingtonePreference || preference instanceof ERingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.summary_choose_ringtone_silent);

                } else {
                    // The stored string is parsed as a URI; a lookup that fails gives null and is
                    // handled just below.
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        try {
                            // If reading the title throws, the summary is left as it was.
                            preference.setSummary(ringtone.getTitle(preference.getContext()));
                        } catch (Exception ignored) {
                        }
                    }
                }

            } else if (preference.getKey().equals("idm_pref_delete_links_after_days")) {
                // Non-numeric input becomes -1, which shows "never" and is still saved as -1
                // below. For example, "7" shows 7 in bold.
                int days = AppUtils.toIntOrDefault(stringValue, -1);
                if (days >= 0)
                    preference.setSummary(Html.fromHtml(preference.getContext().getString(R.string.remove_all_links_older_than_x_days, ("<b>" + days + "</b>"))));
                else
                    preference.setSummary(preference.getContext().getString(R.string.never));

                // This key writes straight into the app settings, not only into the summary.
                AppUtils.getSettings(preference.getContext()).setDeleteLinksAfterDays(days);
            } else if (preference.getKey().equals("idm_pref_proxy_pass")) {
                // Any non-blank password is shown as the same eight stars, so the summary does not
                // reveal its length.
                if (!AppUtils.isBlank(stringValue))
                    preference.setSummary(getStars(stringValue.length()));
                else
                    preference.setSummary("");
            } else if (preference.getKey().equals("idm_pref_retry_interval") || preference.getKey().equals("idm_pref_timeout")) {
                // A blank value is shown as 0 seconds.
                preference.setSummary(preference.getContext().getString(R.string.x_seconds, AppUtils.isBlank(stringValue) ? "0" : stringValue));
            } else if (preference.getKey().equals("idm_pref_retry_count") && (AppUtils.toIntOrDefault(stringValue, 0) <= 0)) {
                preference.setSummary(preference.getContext().getString(R.string.no_retry));
            } else if (preference.getKey().equals("dturl")) {
                // An empty value shows the "never" string; otherwise the raw value is shown.
                preference.setSummary(TextUtils.isEmpty(stringValue) ? preference.getContext().getString(R.string.never) : stringValue);
            } else if (value instanceof Boolean) {
                preference.setSummary((boolean) value ? preference.getContext().getString(R.string.enable) : preference.getContext().getString(R.string.never));
            } else {
                preference.setSummary(stringValue);
            }
            // Returning true accepts the change, so the new value is stored after the summary is
            // updated.
            return true;
        }

        // The length is used only to tell empty from non-empty.
        private String getStars(int len) {
            if (len <= 0)
                return "";

            return "********";
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    public static void bindPreferenceSummaryToValue(Preference preference) {
        // Delegates to the boolean variant with false, which reads ESwitchPreference values as
        // booleans and all others as strings with an empty default.
        bindPreferenceSummaryToValue(preference, false);
    }

    /**
     * The string default is used when the key has no stored value. A null preference is ignored.
     */
    public static void bindPreferenceSummaryToValue(Preference preference, String def) {
        if (preference == null)
            return;

        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        try {
            // Any failure here is swallowed, such as a stored value that is not a string. The
            // listener stays attached and the summary keeps its earlier text.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    AppUtils.getPrefs(preference.getContext()).getString(preference.getKey(), def));
        } catch (Throwable th) {
        }
    }

    public static void bindPreferenceSummaryToValue(Preference preference, boolean def) {
        if (preference == null)
            return;

        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // The boolean default applies only to ESwitchPreference. Other preferences are read as
        // strings with an empty default, which ignores def.
        if (preference instanceof ESwitchPreference)
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    AppUtils.getPrefs(preference.getContext()).getBoolean(preference.getKey(), def));
        else
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    AppUtils.getPrefs(preference.getContext()).getString(preference.getKey(), ""));
    }
}
