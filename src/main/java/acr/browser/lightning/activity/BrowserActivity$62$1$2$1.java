/*
 * Runs the restart path that BrowserActivity$62$1$2 picks for selected indices 1 and 2.
 * doInBackground first updates the stored download info. It then deletes the existing file only
 * for index 2, removes any earlier entry with the same id, records the download with its thread
 * infos and hands it to DownloadService. onPostExecute clears the captured URL for the current tab
 * and shows a toast unless settings are silent. It then dismisses both the choice dialog and the
 * outer mainDialog. All data comes from the downloadInfo and threadInfos held by parent.outer.
 */
package acr.browser.lightning.activity;

import android.app.Activity;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

class BrowserActivity$62$1$2$1 extends ProgressTask
{
    final BrowserActivity$62$1$2 parent;
    final MaterialDialog dialog;

    public BrowserActivity$62$1$2$1(BrowserActivity$62$1$2 parent, Activity activity, MaterialDialog dialog) {
        super(activity);
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onPostExecute(Object o) {
        // Sends the Object-typed callback on to the Void overload below, so the UI steps are
        // written only once.
        onPostExecute((Void)o);
    }

    @Override
    public Void doInBackground() {
        AppUtils.updateDownloadInfo(this.parent.outer.outer.activity.getApplicationContext(), this.parent.outer.downloadInfo, true);

        // This delete is the only difference between index 2 and index 1; after it, both take the
        // same restart path.
        if (this.dialog.getSelectedIndex() == 2) {
            //we just overrite existing file...
            //delete existing
            DownloadManager.getInstance().getDatabase().deleteFile(
                    this.parent.outer.downloadInfo.getFilePath(),
                    this.parent.outer.downloadInfo.getFileName());
        }

        try {
            // Any throwable from removal is ignored, so startDownload and the service call below
            // still run.
            DownloadManager.getInstance().removeDownload(this.parent.outer.downloadInfo.getId());
        }catch (Throwable ignored){}

        //start over
        //now start download
        DownloadManager.getInstance().getDatabase().startDownload(this.parent.outer.downloadInfo, this.parent.outer.threadInfos);

        //start here download service.... after this
        DownloadService.download(this.parent.outer.outer.activity.getApplicationContext(), this.parent.outer.downloadInfo, false);

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        this.parent.outer.outer.activity.removeCapturedUrl(this.parent.outer.downloadInfo.getUrl(), this.parent.outer.outer.activity.mTabsManager.getCurrentTab());

        if(!AppUtils.getSettings(this.parent.outer.outer.activity.getApplicationContext()).isSilent())
            this.parent.outer.outer.activity.showSuccessToast(this.parent.outer.outer.activity.getApplicationContext(), this.parent.outer.outer.activity.getString(R.string.downloading_status, this.parent.outer.downloadInfo.getFileName()));

        // The choice dialog is closed before mainDialog, and only after the toast has been shown.
        this.dialog.dismiss();
        this.parent.outer.mainDialog.dismiss();
    }
}
