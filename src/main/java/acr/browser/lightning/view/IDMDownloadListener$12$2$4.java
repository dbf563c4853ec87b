/*
 * Starts the given download under a newly generated file name. doInBackground replaces the name
 * using AppUtils.generateFileName, removes any stored entry under the download's key, and starts
 * the download with DownloadService. onPostExecute shows the new name in a toast unless silent
 * mode is on, closes the optional dialog and mainDialog, and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;
import android.app.Dialog;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.DownloadStore;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

class IDMDownloadListener$12$2$4 extends ProgressTask {
    final IDMDownloadListener$12$2 outer;
    final DownloadInfo downloadInfo;
    /**
     * Optional dialog; it may be null and is dismissed only when present.
     */
    final Dialog arg;
    final MaterialDialog mainDialog;

    public IDMDownloadListener$12$2$4(IDMDownloadListener$12$2 outer, Activity context, DownloadInfo downloadInfo, Dialog arg, MaterialDialog mainDialog) {
        super(context);
        this.outer = outer;
        this.downloadInfo = downloadInfo;
        this.arg = arg;
        this.mainDialog = mainDialog;
    }

    @Override
    public Void doInBackground() throws Throwable {
        // The name is regenerated before the delete and the start, so the toast in onPostExecute
        // shows the generated name, not the requested one.
        downloadInfo.setFileName(AppUtils.generateFileName(outer.outer.listener.mLightningView.getAppActivity(), downloadInfo, true));
        // Any failure while removing the old entry is ignored, so the download still starts.
        try {
            DownloadStore.getInstance().deleteDownload(downloadInfo.getKey());
        }catch (Throwable ignored){}
        DownloadService.download(outer.outer.listener.mLightningView.getAppActivity(), downloadInfo, true);
        return null;
    }

    @Override
    public void onPostExecute(Void arg) {
        super.onPostExecute(arg);
        if (!AppUtils.getSettings(outer.outer.listener.mLightningView.getAppActivity()).isSilent()) {
            AppUtils.toast(outer.outer.listener.mLightningView.getAppActivity(), outer.outer.listener.mLightningView.getAppActivity().getString(R.string.started_download_msg, downloadInfo.getFileName()));
        }
        // The Void parameter named arg hides this field, so the field is reached through this.arg.
        if (this.arg != null) {
            this.arg.dismiss();
        }
        mainDialog.dismiss();
        if(AppUtils.getSettings(outer.outer.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            outer.outer.listener.mLightningView.getBrowserPresenter().deleteTab(outer.outer.listener.mLightningView);
        }

    }
}
