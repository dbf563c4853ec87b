/*
 * Validates the add-download form and, when it passes, copies its options, file name and folder
 * into the shared DownloadInfo, then saves it on a background task. Empty fields show an error and
 * keep the form open. A renamed existing file first asks for confirmation through
 * OverwriteConfirmListener, which repeats the same copy-and-save steps. DownloadSaveTask and the
 * confirm listener read info, files and the widgets through this object, so these fields carry the
 * form state across the dialogs.
 */
package idm.internet.download.manager;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.Sentiment;

import java.util.List;

public class DownloadFormClickListener implements MaterialDialog.AppDialogListener {
    public final MainActivity activity;
    public final MaterialEditText editName;
    public final MaterialEditText editPath;
    public final DownloadInfo info;
    /**
     * check1 to check4 map in order to Wi-Fi only, retry, proxy and the advance download method on
     * the info.
     */
    public final CheckBox check1;
    public final CheckBox check2;
    public final CheckBox check3;
    public final CheckBox check4;
    /**
     * Sets move-file only when this box is both checked and visible, so a hidden but checked box
     * counts as off.
     */
    public final CheckBox seek;
    /**
     * Passed with the info to saveInfoAndThreads by the save tasks.
     */
    public final List files;

    public DownloadFormClickListener(MainActivity activity,
                                     MaterialEditText editName,
                                     MaterialEditText editPath,
                                     DownloadInfo info,
                                     CheckBox check1,
                                     CheckBox check2,
                                     CheckBox check3,
                                     CheckBox check4,
                                     CheckBox seek,
                                     List files) {
        this.activity = activity;
        this.editName = editName;
        this.editPath = editPath;
        this.info = info;
        this.check1 = check1;
        this.check2 = check2;
        this.check3 = check3;
        this.check4 = check4;
        this.seek = seek;
        this.files = files;

    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment sentiment) {
        // Whitespace-only input counts as empty, e.g. "   " trims to length 0 and is rejected.
        if (editName.getText().toString().trim().length() == 0
                || editPath.getText().toString().trim().length() == 0) {
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.error) + "!")
                    .content(activity.getString(R.string.cannot_empty))
                    .positiveText(activity.getString(R.string.ok))
                    .show();
            return;
        }

        // When getFileName() on info is non-empty and differs from the trimmed name, the user must confirm
        // first. "No" leaves the form open, because on this path only OverwriteConfirmListener
        // dismisses it. The check compares the trimmed name, not the normalized one.
        if (!AppUtils.isEmpty(info.getFileName()) && !info.getFileName().equals(editName.getText().toString().trim())) {
            new MaterialDialog.Builder(activity).title(activity.getString(R.string.confirmation) + "!")
                    .content(activity.getString(R.string.name_updated))
                    .positiveText(activity.getString(R.string.yes))
                    .negativeText(activity.getString(R.string.no))
                    .onPositive(new OverwriteConfirmListener(this, dialog))
                    .show();
        } else {
            // The fields are still read after the dismiss; the save task starts only once the info
            // has been fully updated below.
            dialog.dismiss();
            info.setWifiOnly(check1.isChecked())
                    .setRetryEnabled(check2.isChecked())
                    .setProxy(check3.isChecked())
                    .setAdvanceDownloadMethod(check4.isChecked());
            info.setMoveFile(seek.isCheckedAndVisible());

            // Only the name goes through AppUtils.normalizeName; the folder is stored as typed
            // apart from trimming.
            info.setFileName(AppUtils.normalizeName(editName.getText().toString().trim()));
            info.setDirectory(editPath.getText().toString().trim());
            new DownloadSaveTask(this, activity)
                    .execute();
        }

    }
}
