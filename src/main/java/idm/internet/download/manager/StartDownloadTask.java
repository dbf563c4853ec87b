package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

/**
 * Background task that restarts the prepared download, then closes the state dialog. It works on
 * the info, boxes and list held by prepareTask.
 */
public class StartDownloadTask extends ProgressTask<Void> {
    public final DownloadPrepareTask prepareTask;

    public StartDownloadTask(DownloadPrepareTask prepareTask, Activity context) {
    	this.prepareTask = prepareTask;
        super(context);
    }

    @Override
    public Void doInBackground() {
        // Any failure removing the old entry is swallowed, so startDownload below still runs.
        try {
            DownloadManager.getInstance().removeById(prepareTask.info.getId());
        } catch (Throwable e) {
        }
        try {
            // A record is added only when both the first and second boxes are ticked and the save
            // path or file name is non-blank.
            if (prepareTask.firstCheckBox.isChecked() && prepareTask.secondCheckBox.isChecked()) {
                if (!AppUtils.isBlank(prepareTask.info.getSavePath()) || !AppUtils.isBlank(prepareTask.info.getFileName())) {
                    DownloadManager.getInstance().getDatabase().addDownload(0L, AppUtils.fileNameFromUrl(prepareTask.info.getUrl()), prepareTask.info.getSavePath(), prepareTask.info.getFileName(),
                            prepareTask.thirdCheckBox.isChecked());
                }
            }
        } catch (Exception e) {
        }
        DownloadManager.getInstance().getDatabase().startDownload(prepareTask.info, prepareTask.downloadList);
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        // The toast is shown only when isConnected reports false.
        if (!AppUtils.getSettings(prepareTask.parent.downloader.getApplicationContext()).isConnected()) {
            AppUtils.toast(prepareTask.parent.downloader.getApplicationContext(), prepareTask.parent.downloader.getString(R.string.download_added, prepareTask.info.getName()));

        }

        prepareTask.dialogState.dismiss();
    }
}
