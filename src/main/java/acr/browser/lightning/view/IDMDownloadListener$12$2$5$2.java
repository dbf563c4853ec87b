/*
 * Resumes an already stored download with the new request's details instead of starting a new one.
 * doInBackground updates the stored record by the existing download's id, passing null as the
 * third argument, then asks DownloadService to resume that id. onPostExecute shows a toast, closes
 * both dialogs, and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.DownloadStore;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

class IDMDownloadListener$12$2$5$2 extends ProgressTask {
    final IDMDownloadListener$12$2$5 outer;
    final MaterialDialog dialog;

    public IDMDownloadListener$12$2$5$2(IDMDownloadListener$12$2$5 outer, Activity context, MaterialDialog dialog) {
        super(context);
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() throws Throwable {
        DownloadStore.getInstance().getDatabase().update(outer.outer.existingDownload.getId(), outer.outer.downloadInfo, null);
        // The record is updated before the resume is requested, and both calls use the same
        // existing id, so no new entry is made.
        DownloadService.resumeDownload(outer.outer.outer.listener.mLightningView.getAppActivity(), outer.outer.existingDownload.getId());
        return null;
    }

    @Override
    public void onPostExecute(Void arg) {
        super.onPostExecute(arg);
        if (!AppUtils.getSettings(outer.outer.outer.listener.mLightningView.getAppActivity()).isSilent()) {
            AppUtils.toast(outer.outer.outer.listener.mLightningView.getAppActivity(), outer.outer.outer.listener.mLightningView.getAppActivity().getString(R.string.started_download_msg, outer.outer.downloadInfo.getFileName()));
        }
        dialog.dismiss();
        outer.outer.mainDialog.dismiss();
        if(AppUtils.getSettings(outer.outer.outer.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            outer.outer.outer.listener.mLightningView.getBrowserPresenter().deleteTab(outer.outer.outer.listener.mLightningView);
        }
    }
}
