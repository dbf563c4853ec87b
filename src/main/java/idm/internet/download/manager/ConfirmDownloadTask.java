/*
 * Restarts a download from a confirmation dialog. doInBackground resets the progress of the held
 * DownloadInfo and gives it a file name from AppUtils.getFileName. It then drops any manager entry
 * under its key, may store a credential, saves the info with the given list and hands it to
 * DownloadService. onPostExecute shows the "download added" toast unless settings are silent, then
 * dismisses the dialogs. Every input comes through the constructor, including the three check
 * boxes whose ticked state decides the credential save.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.app.Dialog;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

import java.util.List;

public class ConfirmDownloadTask extends ProgressTask<Void> {
    public final DownloadPrepareTask prepareTask;

    public final DownloadInfo info;

    public final CheckBox firstCheckBox;

    public final CheckBox secondCheckBox;

    public final CheckBox thirdCheckBox;

    /**
     * Saved together with info by saveInfoAndThreads. It is a raw List, so nothing here checks its
     * element type.
     */
    public final List list;

    public final Dialog dialog;

    public final MaterialDialog dialogState;

    public ConfirmDownloadTask(DownloadPrepareTask prepareTask, Activity context, DownloadInfo info, CheckBox first, CheckBox second, CheckBox third, List list, Dialog dialog,
            MaterialDialog dialogState) {
    	super(context);
        this.prepareTask = prepareTask;
        this.info = info;
        firstCheckBox = first;
        secondCheckBox = second;
        thirdCheckBox = third;
        this.list = list;
        this.dialog = dialog;
        this.dialogState = dialogState;
    }

    @Override
    public Void doInBackground() {
        // The state is reset and a listener attached before the old entry is removed. The final
        // argument to getFileName is true here.
        info.resetProgress(false, false).setFileName(AppUtils.getFileName(prepareTask.parent.downloader.getApplicationContext(), info, true));
        // Any Throwable from removal is swallowed, so the save and start below still run when no
        // entry exists under the key.
        try {
            DownloadManager.getInstance().removeDownload(info.getKey());
        } catch (Throwable e) {
        }
        try {
            // Unlike StartDownloadTask, there is no blank check on user name or password. Ticking
            // both boxes is enough.
            if (firstCheckBox.isChecked() && secondCheckBox.isChecked()) {
                DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getDomain(info.getUrl()), info.getUsername(), info.getPassword(), thirdCheckBox.isChecked());
            }
        } catch (Exception e) {
        }
        // Runs whether or not removal or the credential step failed, because both are caught
        // above.
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, list);
        DownloadService.download(prepareTask.parent.downloader.getApplicationContext(), info, false);
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        if (!AppUtils.getSettings(prepareTask.parent.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(prepareTask.parent.downloader.getApplicationContext(), prepareTask.parent.downloader.getString(R.string.download_added, info.getFileName()));
        }
        // Only dialog is null-checked, so dialogState must be non-null when this task is built.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialogState.dismiss();
    }
}
