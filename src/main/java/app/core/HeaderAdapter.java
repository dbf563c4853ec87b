/*
 * Supplies the dialog's header row, built once and kept on the dialog. The header shows a title
 * and, when conditions allow, a TS-conversion checkbox and an alternate-folder checkbox. Each box
 * saves its setting at once; the conversion box also rewrites the listed tasks' types and names
 * through the dialog's adapter.
 */
package app.core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import carbon.widget.CheckBox;

import java.util.List;

public class HeaderAdapter extends DownloadListDialog.MediaAdapter {
    public final Activity activity;
    public final DownloadListDialog dialog;

    public HeaderAdapter(DownloadListDialog dialog, List items, Activity activity) {
        // MediaAdapter is an inner class of DownloadListDialog, so its constructor must be called
        // through the enclosing dialog instance.
        dialog.super(items);
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public View createHeaderView(DownloadListDialog.MediaAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // Once the header exists, later calls return the same view without setting it up again.
        if (dialog.headerView == null) {
            dialog.headerView = inflater.inflate(2131558748, parent, false);
            ((TextView) dialog.headerView.findViewById(2131362765)).setText(activity.getString(2131953701));
            // The conversion box is shown only when conversion is available and at least one TS
            // task is listed; it starts from the saved setting.
            if (AppUtils.isFfmpegAvailable(false) && dialog.adapter.isConversionNeeded()) {
                CheckBox checkBox = dialog.headerView.findViewById(2131362358);
                checkBox.setText(TextUtils.concat(activity.getString(2131952073), " (", activity.getString(2131953248), ")"));
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(AppUtils.getSettings(activity).isTsConversionEnabled());
                checkBox.setOnCheckedChangeListener((v, checked) -> onTsCheckChanged(activity, v, checked));
            }
            // The folder box is shown only when the alternate folder is not already enabled, not
            // blocked and the default folder is not restricted, so it always starts unchecked.
            if (!(AppUtils.getSettings(activity).isAlternateFolderEnabled() || AppUtils.getSettings(activity).isAlternateFolderBlocked() ||
                    AppUtils.isRestrictedFolder(activity, AppUtils.getSettings(activity).getDefaultFolder()))) {
                CheckBox checkBox = dialog.headerView.findViewById(2131362371);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(AppUtils.getSettings(activity).isAlternateFolderEnabled());
                checkBox.setOnCheckedChangeListener((v, checked) -> onSharedCheckChanged(activity, v, checked));
            }
        }
        return dialog.headerView;
    }

    public final void onTsCheckChanged(Activity activity, CompoundButton v, boolean isChecked) {
        // Saves the choice, then applies it to the listed tasks.
        AppUtils.getSettings(activity).setTsConversionEnabled(isChecked, true);
        dialog.adapter.setTSConversionAndNotify(isChecked);
    }

    /**
     * Only saves the setting; resolveSavePath reads it for each download, so later downloads use
     * it.
     */
    public static void onSharedCheckChanged(Activity activity, CompoundButton v, boolean isChecked) {
        AppUtils.getSettings(activity).setAlternateFolderEnabled(isChecked, true);
    }

}
