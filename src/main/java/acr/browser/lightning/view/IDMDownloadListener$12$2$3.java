/*
 * Replaces the store entry for the enclosing object's downloadInfo and starts it. The entry under
 * its key is deleted first, with any failure ignored, and then the object is saved and passed to
 * DownloadService with false. onPostExecute shows a toast, closes the enclosing object's dialog,
 * and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadStore;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

class IDMDownloadListener$12$2$3 extends ProgressTask {
    final IDMDownloadListener$12$2 outer;

    public IDMDownloadListener$12$2$3(IDMDownloadListener$12$2 outer, Activity context) {
        super(context);
        this.outer = outer;
    }

    @Override
    public Void doInBackground() throws Throwable {
        try {
            DownloadStore.getInstance().deleteDownload(outer.downloadInfo.getKey());
        } catch (Throwable ignored) {
        }
        DownloadStore.getInstance().getDatabase().save(outer.downloadInfo);
        DownloadService.download(outer.outer.listener.mLightningView.getAppActivity(), outer.downloadInfo, false);
        return null;
    }

    @Override
    public void onPostExecute(Void arg) {
        super.onPostExecute(arg);
        if (!AppUtils.getSettings(outer.outer.listener.mLightningView.getAppActivity()).isSilent()) {
            AppUtils.toast(outer.outer.listener.mLightningView.getAppActivity(), outer.outer.listener.mLightningView.getAppActivity().getString(R.string.started_download_msg, outer.downloadInfo.getFileName()));
        }
        // This task holds no mainDialog, so only the enclosing object's dialog is dismissed.
        outer.dialog.dismiss();
        if(AppUtils.getSettings(outer.outer.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            outer.outer.listener.mLightningView.getBrowserPresenter().deleteTab(outer.outer.listener.mLightningView);
        }

    }
}
