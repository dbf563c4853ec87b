/*
 * Starts the already stored torrent download again without changing it. doInBackground calls
 * DownloadService.download with the existing entry and true. onPostExecute shows that entry's file
 * name in a toast unless silent mode is on, closes mainDialog, and removes the current tab when
 * close-tab-after-download is on.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

class IDMDownloadListener$12$2$2 extends ProgressTask {
    final IDMDownloadListener$12$2 outer;
    final MaterialDialog mainDialog;

    public IDMDownloadListener$12$2$2(IDMDownloadListener$12$2 outer, Activity context, MaterialDialog mainDialog) {
        super(context);
        this.outer = outer;
        this.mainDialog = mainDialog;
    }

    @Override
    public Void doInBackground() throws Throwable {
        // Unlike the tracker-merge task, nothing is deleted or saved before the start.
        DownloadService.download(outer.outer.listener.mLightningView.getAppActivity(), outer.existingTorrentDownloadInfo, true);
        return null;
    }

    @Override
    public void onPostExecute(Void arg) {
        super.onPostExecute(arg);
        if (!AppUtils.getSettings(outer.outer.listener.mLightningView.getAppActivity()).isSilent()) {
            AppUtils.toast(outer.outer.listener.mLightningView.getAppActivity(), outer.outer.listener.mLightningView.getAppActivity().getString(R.string.started_download_msg, outer.existingTorrentDownloadInfo.getFileName()));
        }
        mainDialog.dismiss();
        if(AppUtils.getSettings(outer.outer.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            outer.outer.listener.mLightningView.getBrowserPresenter().deleteTab(outer.outer.listener.mLightningView);
        }
    }
}
