/*
 * Handles the exact-alarm permission prompt. Positive opens the system screen for scheduling exact
 * alarms, first aimed at this app's package. If that launch throws, it tries again without a
 * package. Negative shows a permission-denied error. Both launch attempts use request code 154.
 */
package idm.internet.download.manager;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.core.MaterialDialog;
import app.core.AppUtils;

import me.zhanghai.android.materialprogressbar.R;

public class ExactAlarmPermissionCallback extends MaterialDialog.ButtonCallback {
    public final MainActivity.DownloadListFragment fragment;

    public ExactAlarmPermissionCallback(MainActivity.DownloadListFragment f) {
        this.fragment = f;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        try {
            // The package URI points the settings screen at this app's own entry.
            fragment.getActivity().startActivityForResult(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + fragment.getActivity().getPackageName())), 154);
        } catch (Throwable e) {
            try {
                // This fallback sends no data URI, and its error message is shown only if this
                // second launch also throws.
                fragment.getActivity().startActivityForResult(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM), 154);
            } catch (Throwable e2) {
                AppUtils.showError(fragment.getActivity(), e2.getMessage());
            }
        }
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        // Declining only reports the denial, and no intent is launched.
        AppUtils.showError(fragment.getActivity(), fragment.getString(R.string.permission_denied));
    }
}
