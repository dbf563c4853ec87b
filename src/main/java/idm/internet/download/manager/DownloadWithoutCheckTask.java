package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

/**
 * Restart flow without the path or name blank check. Here the old entry is removed before the
 * state reset, not after.
 */
public class DownloadWithoutCheckTask extends ProgressTask<Void> {
    public final DownloadPrepareTask prepareTask;

    public DownloadWithoutCheckTask(DownloadPrepareTask prepareTask, Activity context) {
    	this.prepareTask = prepareTask;
        super(context);
    }

    @Override
    public Void doInBackground() {
        try {
            DownloadManager.getInstance().removeById(prepareTask.info.getId());
        } catch (Throwable e) {
        }
        // createListener gets false here, while ConfirmDownloadTask and StartAllDownloadTask pass
        // true.
        prepareTask.info.updateState(false, false).setListener(AppUtils.createListener(prepareTask.parent.downloader.getApplicationContext(), prepareTask.info, false));
        try {
            // A record is added only when the first two boxes are ticked. Any failure is
            // swallowed.
            if (prepareTask.firstCheckBox.isChecked() && prepareTask.secondCheckBox.isChecked()) {
                DownloadManager.getInstance().getDatabase().addDownload(0L, AppUtils.fileNameFromUrl(prepareTask.info.getUrl()), prepareTask.info.getSavePath(), prepareTask.info.getFileName(),
                        prepareTask.thirdCheckBox.isChecked());
            }
        } catch (Exception e) {
        }
        DownloadManager.getInstance().getDatabase().startDownload(prepareTask.info, prepareTask.downloadList);
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        if (!AppUtils.getSettings(prepareTask.parent.downloader.getApplicationContext()).isConnected()) {
            AppUtils.toast(prepareTask.parent.downloader.getApplicationContext(), prepareTask.parent.downloader.getString(R.string.download_added, prepareTask.info.getName()));
        }
        // Only dialogState is dismissed here. prepareTask.dialog is not touched.
        prepareTask.dialogState.dismiss();
    }
}
