/*
 * Starts a new download with the settings held by the parent task, for the case where no conflict
 * was found. In the background it removes any manager entry with the same key, resolves a final
 * file name and hands the info to DownloadService. Afterwards it shows a toast, dismisses the
 * parent's dialog and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import app.core.DownloadManager;
import app.core.ProgressTask;
import app.core.AppUtils;

import idm.internet.download.manager.DownloadService;

class IDMDownloadListener$12$2$8 extends ProgressTask {
    final IDMDownloadListener$12$2 parent;

    public IDMDownloadListener$12$2$8(IDMDownloadListener$12$2 param1, Activity activity) {
        super(activity);
        this.parent = param1;
    }

    @Override
    public Void doInBackground() throws Throwable {
        try {
            // Any exception from removing an earlier entry is swallowed, so a missing entry does
            // not stop the new download.
            DownloadManager.getInstance().remove(parent.downloadInfo.getKey());
        } catch (Throwable e) {
        }

        // The name is resolved again here, so the stored name may differ from the one typed in the
        // dialog.
        parent.downloadInfo.setFileName(AppUtils.resolveFileName(parent.parent.listener.mLightningView.getAppActivity(),
                parent.downloadInfo, false));

        DownloadService.download(parent.parent.listener.mLightningView.getAppActivity(), parent.downloadInfo, true);

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (!AppUtils.getPrefs(parent.parent.listener.mLightningView.getAppActivity()).isToastDisabled()) {
            AppUtils.toast(parent.parent.listener.mLightningView.getAppActivity(),
                    parent.parent.listener.mLightningView.getAppActivity()
                            .getString(2131952358, parent.downloadInfo.getFileName()));
        }

        // Only the parent's dialog is dismissed here, unlike the existing-record path, which also
        // closes an options dialog.
        parent.dialog.dismiss();

        if (AppUtils.getPrefs(parent.parent.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            parent.parent.listener.mLightningView.getBrowserPresenter().deleteTab(parent.parent.listener.mLightningView);
        }
    }
}
