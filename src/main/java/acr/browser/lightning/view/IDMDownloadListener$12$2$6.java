/*
 * Starts the given download under a generated file name, then closes both the choice dialog and
 * mainDialog. doInBackground renames the download, removes its stored entry under the same key,
 * and starts it with DownloadService. onPostExecute shows the new name in a toast unless silent
 * mode is on, and removes the tab when close-tab-after-download is on.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.DownloadStore;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

class IDMDownloadListener$12$2$6 extends ProgressTask {
    final IDMDownloadListener$12$2 outer;
    final DownloadInfo downloadInfo;
    final MaterialDialog dialog;
    final MaterialDialog mainDialog;

    public IDMDownloadListener$12$2$6(IDMDownloadListener$12$2 outer, Activity context, DownloadInfo downloadInfo, MaterialDialog dialog, MaterialDialog mainDialog) {
        super(context);
        this.outer = outer;
        this.downloadInfo = downloadInfo;
        this.dialog = dialog;
        this.mainDialog = mainDialog;
    }

    @Override
    public Void doInBackground() throws Throwable {
        // The generated name replaces the name on the same downloadInfo object, so both the start
        // and the later toast use it.
        downloadInfo.setFileName(AppUtils.generateFileName(outer.outer.listener.mLightningView.getAppActivity(), downloadInfo, true));
        // Any failure while deleting the old entry is ignored so the start still happens.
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

        // Unlike the variant with an optional dialog, both dialogs are dismissed without a null
        // check, so dialog must not be null.
        dialog.dismiss();
        mainDialog.dismiss();
        if(AppUtils.getSettings(outer.outer.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            outer.outer.listener.mLightningView.getBrowserPresenter().deleteTab(outer.outer.listener.mLightningView);
        }
    }
}
