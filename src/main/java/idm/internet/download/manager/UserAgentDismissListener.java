/*
 * When the user-agent choice dialog closes, reads its selected index. For 0, 1 or 2 it records the
 * index in the shared counter, sets the matching summary and stores it under
 * "idm_pref_user_agent_index". Index 3 is handled differently, and any other index changes
 * nothing.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.content.DialogInterface;
import android.preference.Preference;

import app.core.MaterialDialog;
import app.core.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

public class UserAgentDismissListener extends DismissListener {
    public final IDMSettingsActivity.AdvancePreferenceFragment fragment;
    public final AtomicInteger selected;
    public final Preference summaryPref;
    public final AppSettings prefs;

    public UserAgentDismissListener(IDMSettingsActivity.AdvancePreferenceFragment fragment,
                                    AtomicInteger selected, Preference summaryPref,
                                    AppSettings prefs) {
        this.fragment = fragment;
        this.selected = selected;
        this.summaryPref = summaryPref;
        this.prefs = prefs;
    }
    @Override
    public void onDialogDismiss(DialogInterface dialog) {
        // The DialogInterface is cast to MaterialDialog, so attaching this listener to any other
        // dialog type throws ClassCastException.
        int item = ((MaterialDialog)dialog).getSelectedIndex();
        switch(item) {
            case 0:
                selected.set(0);
                summaryPref.setSummary(fragment.getString(R.string.user_agent_windows));
                prefs.putInt("idm_pref_user_agent_index", 0);
                break;
            case 1:
                selected.set(1);
                summaryPref.setSummary(fragment.getString(R.string.user_agent_android));
                prefs.putInt("idm_pref_user_agent_index", 1);
                break;
            case 2:
                selected.set(2);
                summaryPref.setSummary(fragment.getString(R.string.user_agent_linux));
                prefs.putInt("idm_pref_user_agent_index", 2);
                break;
            case 3:
                // Choosing index 3 is saved only if the counter already holds 3, as
                // AdvanceDismissListener sets it when its builder has text; otherwise the choice
                // is dropped and the earlier value stays.
                if(selected.get() == 3) {
                    selected.set(3);
                    summaryPref.setSummary(fragment.getString(R.string.yahoo));
                    prefs.putInt("idm_pref_user_agent_index", 3);
                }
                break;
        }
    }
}
