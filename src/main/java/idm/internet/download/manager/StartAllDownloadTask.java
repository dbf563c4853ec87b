package idm.internet.download.manager;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

/**
 * Restart flow for list choice 0. It acts on the single info of prepareTask and follows the same
 * steps as ConfirmDownloadTask.
 */
public class StartAllDownloadTask extends ProgressTask<Void> {
    public final ListClickListener listener;

    public final MaterialDialog dialog;

    public StartAllDownloadTask(ListClickListener listener, Activity context, MaterialDialog dialog) {
    	this.listener = listener;
        super(context);
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        // The state is reset and a listener attached with final flag true, before the old entry is
        // removed.
        listener.prepareTask.info.updateState(false, false).setListener(AppUtils.createListener(listener.prepareTask.parent.downloader.getApplicationContext(), listener.prepareTask.info, true));
        try {
            // Removal failures are swallowed, so startDownload still runs.
            DownloadManager.getInstance().removeById(listener.prepareTask.info.getId());
        } catch (Throwable e) {
        }
        try {
            // A record is added only when the first and second boxes are both ticked, with no
            // blank check on path or name.
            if (listener.prepareTask.firstCheckBox.isChecked() && listener.prepareTask.secondCheckBox.isChecked()) {
                DownloadManager.getInstance().getDatabase().addDownload(0L, AppUtils.fileNameFromUrl(listener.prepareTask.info.getUrl()), listener.prepareTask.info.getSavePath(), listener.prepareTask.info.getFileName(),
                        listener.prepareTask.thirdCheckBox.isChecked());
            }
        } catch (Exception e) {
        }
        DownloadManager.getInstance().getDatabase().startDownload(listener.prepareTask.info, listener.prepareTask.downloadList);
        return null;
    }

    @Override
    public void onPostExecute(Void success) {
        super.onPostExecute(success);
        if (!AppUtils.getSettings(listener.prepareTask.parent.downloader.getApplicationContext()).isConnected()) {
            AppUtils.toast(listener.prepareTask.parent.downloader.getApplicationContext(), listener.prepareTask.parent.downloader.getString(R.string.download_added, listener.prepareTask.info.getName()));
        }
        // Closes the list dialog, then the prepare dialog.
        dialog.dismiss();
        listener.prepareTask.dialog.dismiss();
    }
}
