/*
 * Runs when ListClickListener sees index 0. doInBackground resets the prepare task's progress and
 * sets a file name from getFileName with true. It then removes any old manager entry by key, may
 * save a credential, saves the info with threadInfos and starts DownloadService. onPostExecute
 * toasts the file name unless settings are silent, then dismisses the list dialog and dialog2.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

public class StartAllDownloadTask extends ProgressTask<Void> {
    public final ListClickListener listener;

    public final MaterialDialog dialog;

    public StartAllDownloadTask(ListClickListener listener, Activity context, MaterialDialog dialog) {
    	super(context);
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        listener.prepareTask.downloadInfo.resetProgress(false, false).setFileName(AppUtils.getFileName(listener.prepareTask.parent.downloader.getApplicationContext(), listener.prepareTask.downloadInfo, true));
        // Removal comes after the reset and renaming here, the reverse of
        // DownloadWithoutCheckTask. Any Throwable from it is ignored.
        try {
            DownloadManager.getInstance().removeDownload(listener.prepareTask.downloadInfo.getKey());
        } catch (Throwable e) {
        }
        try {
            // A record is added only when the first and second boxes are both ticked, with no
            // blank check on user name or password.
            if (listener.prepareTask.checkBox7.isChecked() && listener.prepareTask.checkBox8.isChecked()) {
                DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getDomain(listener.prepareTask.downloadInfo.getUrl()), listener.prepareTask.downloadInfo.getUsername(), listener.prepareTask.downloadInfo.getPassword(),
                        listener.prepareTask.checkBox9.isChecked());
            }
        } catch (Exception e) {
        }
        // Saving and starting run even if removal or the credential step failed, since both
        // failures are caught above.
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(listener.prepareTask.downloadInfo, listener.prepareTask.threadInfos);
        DownloadService.download(listener.prepareTask.parent.downloader.getApplicationContext(), listener.prepareTask.downloadInfo, false);
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        if (!AppUtils.getSettings(listener.prepareTask.parent.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(listener.prepareTask.parent.downloader.getApplicationContext(), listener.prepareTask.parent.downloader.getString(R.string.download_added, listener.prepareTask.downloadInfo.getFileName()));
        }
        dialog.dismiss();
        listener.prepareTask.dialog2.dismiss();
    }
}
