/*
 * Saves the dialog's settings onto an already recorded download and restarts it, then updates the
 * UI. The background step writes downloadInfo over the database row whose id comes from the parent
 * task's existingDownload, then asks DownloadService to start that same id. Afterwards it shows a
 * toast unless toasts are disabled, closes both dialogs and, if the preference says so, closes the
 * current tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import app.core.AppUtils;

import idm.internet.download.manager.DownloadService;

class IDMDownloadListener$12$2$7 extends ProgressTask {
    /**
     * Enclosing task, which supplies both the existing record's id and the path to the browser
     * view.
     */
    final IDMDownloadListener$12$2 parent;
    final DownloadInfo downloadInfo;
    final MaterialDialog optionsDialog;
    final MaterialDialog mainDialog;

    public IDMDownloadListener$12$2$7(IDMDownloadListener$12$2 param1, Activity activity, DownloadInfo downloadInfo,
            MaterialDialog optionsDialog, MaterialDialog mainDialog) {
        super(activity);
        this.parent = param1;
        this.downloadInfo = downloadInfo;
        this.optionsDialog = optionsDialog;
        this.mainDialog = mainDialog;
    }

    @Override
    public Void doInBackground() throws Throwable {
        // Runs before the start call, so the service starts the record with the newly chosen
        // settings.
        DownloadManager.getInstance().getDatabase().update(parent.existingDownload.getId(), downloadInfo, null);

        DownloadService.startDownloadById(parent.parent.listener.mLightningView.getAppActivity(), parent.existingDownload.getId());

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (!AppUtils.getPrefs(parent.parent.listener.mLightningView.getAppActivity()).isToastDisabled()) {
            AppUtils.toast(parent.parent.listener.mLightningView.getAppActivity(),
                    parent.parent.listener.mLightningView.getAppActivity()
                            .getString(2131952358, downloadInfo.getFileName()));
        }

        // Both the options dialog and the main download dialog are closed, so no prompt stays
        // open.
        optionsDialog.dismiss();
        mainDialog.dismiss();

        // The tab is closed only after the dialogs are dismissed.
        if (AppUtils.getPrefs(parent.parent.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            parent.parent.listener.mLightningView.getBrowserPresenter().deleteTab(parent.parent.listener.mLightningView);
        }
    }
}
