/*
 * doInBackground fetches tracker addresses for the given path and wraps either the list or an
 * error message in a UrlResult; onSuccess2 then shows a dialog for it. An error gets a
 * non-cancelable failure dialog. Otherwise the dialog lists the trackers and offers two buttons.
 * Dismiss closes it and the loading dialog. Apply also saves the trackers and path, rebinds the
 * preference summary and toasts.
 */
package idm.internet.download.manager;

import acr.browser.lightning.utils.IPreferenceBinder;

import android.preference.Preference;
import android.text.TextUtils;

import app.core.MaterialDialog;
import app.core.BackgroundTask;
import app.core.ActivityHost;
import app.core.UrlResult;
import app.core.AppUtils;

public class TorrentLoadTask extends BackgroundTask {
    public final IDMSettingsActivity.TorrentPreferenceFragment fragment;
    public final String path;
    public final MaterialDialog loadingDialog;
    public final Preference preference;

    public TorrentLoadTask(IDMSettingsActivity.TorrentPreferenceFragment fragment,
                           ActivityHost host, String path, MaterialDialog loadingDialog,
                           Preference preference) {
        super(host);
        this.fragment = fragment;
        this.path = path;
        this.loadingDialog = loadingDialog;
        this.preference = preference;
    }

    @Override
    public void onSuccess2(Object name) {
        showResult((UrlResult) name);
    }

    public void showResult(final UrlResult trackers) {
        // doInBackground always sets exactly one of items and error, so a null error means items
        // holds the String array of trackers.
        if(trackers.getError() != null) {
            // This branch does not dismiss loadingDialog; only the buttons of the tracker dialog
            // below do.
            new MaterialDialog.Builder(fragment.getActivity())
                    .title(R.string.failed)
                    .cancelable(false)
                    .content((CharSequence) trackers.getError())
                    .positiveText(2131951685)
                    .show();
        } else {
            // The title shows the tracker count, e.g. three trackers format found_trackers with
            // "3". autoDismiss(false) keeps the dialog open until a handler dismisses it.
            new MaterialDialog.Builder(fragment.getActivity())
                    .title(fragment.getString(R.string.found_trackers, String.valueOf(
                            ((String[]) trackers.getItems()).length)))
                    .cancelable(false)
                    .autoDismiss(false)
                    .content(TextUtils.join("\n", (Object[]) trackers.getItems()))
                    .positiveText(R.string.dismiss)
                    .negativeText(R.string.apply)
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        loadingDialog.dismiss();
                    })
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                        // On Apply, the trackers and path are both saved before the loading dialog
                        // closes and the preference summary is rebound.
                        AppUtils.getSettings(fragment.getActivity()).saveTrackers(
                                (String[]) trackers.getItems(), true);
                        AppUtils.getSettings(fragment.getActivity()).saveTorrentPath(
                                path, true);
                        loadingDialog.dismiss();
                        IPreferenceBinder.bindPreferenceSummaryToValue(preference);
                        AppUtils.toast(fragment.getActivity(), fragment.getString(
                                R.string.control_center_changes_saved));
                    })
                    .show();
        }
    }

    @Override
    public UrlResult doInBackground() {
        try {
            // Any Throwable from the fetch becomes an error result instead of propagating. Its
            // message is passed with the generic some_error_occurred text as the fallback.
            String[] trackers = AppUtils.fetchTrackers(fragment.getActivity(), path);
            return new UrlResult<>(trackers, null);
        } catch(Throwable ex) {
            String error = AppUtils.fallbackMessage(ex.getMessage(),
                    fragment.getString(me.zhanghai.android.materialprogressbar.R.string.some_error_occurred));
            return new UrlResult<>(null, error);
        }
    }

}
