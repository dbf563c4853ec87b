/*
 * Restarts the prepare task's download. doInBackground removes any manager entry by key, resets
 * progress and sets a new file name. It stores a credential when checkBox7 and checkBox8 are
 * ticked, saves the info with threadInfos and starts DownloadService. onPostExecute shows the
 * added toast unless settings are silent, then dismisses dialog2. Removal and the credential step
 * swallow their failures, so saving and starting run regardless.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

/**
 * Restart flow without the user name or password blank check. Here the old entry is removed before the
 * state reset, not after.
 */
public class DownloadWithoutCheckTask extends ProgressTask<Void> {
    public final DownloadPrepareTask prepareTask;

    public DownloadWithoutCheckTask(DownloadPrepareTask prepareTask, Activity context) {
    	super(context);
        this.prepareTask = prepareTask;
    }

    @Override
    public Void doInBackground() {
        try {
            DownloadManager.getInstance().removeDownload(prepareTask.downloadInfo.getKey());
        } catch (Throwable e) {
        }
        // getFileName gets false here, while ConfirmDownloadTask and StartAllDownloadTask pass
        // true.
        prepareTask.downloadInfo.resetProgress(false, false).setFileName(AppUtils.getFileName(prepareTask.parent.downloader.getApplicationContext(), prepareTask.downloadInfo, false));
        try {
            if (prepareTask.checkBox7.isChecked() && prepareTask.checkBox8.isChecked()) {
                DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getDomain(prepareTask.downloadInfo.getUrl()), prepareTask.downloadInfo.getUsername(), prepareTask.downloadInfo.getPassword(),
                        prepareTask.checkBox9.isChecked());
            }
        } catch (Exception e) {
        }
        // The file name set above is what gets stored here and what the toast later shows.
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(prepareTask.downloadInfo, prepareTask.threadInfos);
        DownloadService.download(prepareTask.parent.downloader.getApplicationContext(), prepareTask.downloadInfo, false);
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        if (!AppUtils.getSettings(prepareTask.parent.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(prepareTask.parent.downloader.getApplicationContext(), prepareTask.parent.downloader.getString(R.string.download_added, prepareTask.downloadInfo.getFileName()));
        }
        // Only dialog2 is dismissed, since this task holds no choice dialog of its own.
        prepareTask.dialog2.dismiss();
    }
}
