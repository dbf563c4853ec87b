/*
 * doInBackground collects the stored string value of each preference on the overlay settings
 * screen into a map keyed by preference key. onSuccess2 hands that map to refreshOverlays.
 * refreshOverlays sends the map to the download service only if the service is already running,
 * then toasts that changes were saved.
 */
package idm.internet.download.manager;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.ActivityHost;

import java.util.HashMap;

public class OverlayRefreshTask extends BackgroundTask {
    public final IDMSettingsActivity.OverlayPreferenceFragment fragment;

    public OverlayRefreshTask(IDMSettingsActivity.OverlayPreferenceFragment fragment,
                              ActivityHost host) {
        super(host);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess2(Object durations) {
        refreshOverlays((HashMap) durations);
    }

    @Override
    public HashMap doInBackground() {
        PreferenceGroup pg = fragment.getPreferenceScreen();
        int len = pg.getPreferenceCount();
        if(len > 0) {
            // The map is sized to the preference count; preferences with no stored value are left
            // out. A screen with no preferences returns null instead of an empty map.
            HashMap<String, String> durations = new HashMap(len);
            for(int i=0; i<len; i++) {
                Preference preference = pg.getPreference(i);
                String value = AppUtils.prefs(fragment.getActivity())
                        .getStringOr(preference.getKey(), null);
                if(value != null) {
                    durations.put(preference.getKey(), value);
                }
            }
            return durations;
        }
        return null;
    }

    public void refreshOverlays(HashMap durations) {
        // A null or empty map skips the service call, but the "changes saved" toast is still
        // shown.
        if(durations != null && durations.size() > 0) {
            // The service is messaged only when it is already running, so saving overlay settings
            // never launches a stopped download service.
            if(DownloadUtils.isDownloadServiceRunning(fragment.getActivity())) {
                DownloadUtils.startService(fragment.getActivity(),
                        new Intent(fragment.getActivity(), DownloadService.class)
                                .setAction("idm.internet.download.manager:action_overlay_refresh_settings")
                                .putExtra("items", durations)
                );
            }
            durations.clear();
        }
        AppUtils.toast(fragment.getActivity(), fragment.getString(
                R.string.control_center_changes_saved));
    }
}
