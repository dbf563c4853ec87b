/*
 * Clears an existing file and starts the download again in its place. The selected index of the
 * passed dialog decides whether the database's destination records are also updated. After that,
 * the old store entry is dropped and the download starts. onPostExecute shows a toast, closes both
 * dialogs, and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.DownloadStore;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

class IDMDownloadListener$12$2$5$1 extends ProgressTask {
    final IDMDownloadListener$12$2$5 outer;
    final MaterialDialog dialog;

    public IDMDownloadListener$12$2$5$1(IDMDownloadListener$12$2$5 outer, Activity context, MaterialDialog dialog) {
        super(context);
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        // The existing file is cleared for both index 1 and index 2, before anything else happens.
        AppUtils.clearExistingFile(outer.outer.outer.listener.mLightningView.getAppActivity(), outer.outer.downloadInfo, true);
        // Only index 2 calls updateDestination with the download's directory and file name; index
        // 1 skips this step.
        if(dialog.getSelectedIndex() == 2) {
            DownloadStore.getInstance().getDatabase().updateDestination(
                    outer.outer.downloadInfo.getDirectory(),
                    outer.outer.downloadInfo.getFileName());
        }
        // Any failure while deleting the stored entry is ignored, so the start below still runs.
        try {
            DownloadStore.getInstance().deleteDownload(outer.outer.downloadInfo.getKey());
        }catch (Throwable ignored){}
        DownloadService.download(outer.outer.outer.listener.mLightningView.getAppActivity(), outer.outer.downloadInfo, true);
        return null;
    }

    @Override
    public void onPostExecute(Void arg) {
        super.onPostExecute(arg);
        if (!AppUtils.getSettings(outer.outer.outer.listener.mLightningView.getAppActivity()).isSilent()) {
            AppUtils.toast(outer.outer.outer.listener.mLightningView.getAppActivity(), outer.outer.outer.listener.mLightningView.getAppActivity().getString(R.string.started_download_msg, outer.outer.downloadInfo.getFileName()));
        }
        // The choice dialog is closed here rather than in the listener, so it stays open until the
        // background work has finished.
        dialog.dismiss();
        outer.outer.mainDialog.dismiss();
        if(AppUtils.getSettings(outer.outer.outer.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            outer.outer.outer.listener.mLightningView.getBrowserPresenter().deleteTab(outer.outer.outer.listener.mLightningView);
        }
    }
}
