/*
 * Runs the resume path that BrowserActivity$62$1$3 picks for index 1. doInBackground passes the
 * existing download's id, the current downloadInfo and the threadInfos to the database's
 * resumeDownload. It then calls DownloadService.cancelDownload with that id, always in that order.
 * onPostExecute clears the captured URL for the current tab, shows a toast unless settings are
 * silent and closes both the choice dialog and mainDialog.
 */
package acr.browser.lightning.activity;

import android.app.Activity;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

class BrowserActivity$62$1$3$2 extends ProgressTask
{
    final BrowserActivity$62$1$3 parent;
    final MaterialDialog dialog;

    public BrowserActivity$62$1$3$2(BrowserActivity$62$1$3 parent, Activity activity, MaterialDialog dialog) {
        super(activity);
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onPostExecute(Object o) {
        onPostExecute((Void)o);
    }

    @Override
    public Void doInBackground() throws Throwable {
        //resume download of existing
        DownloadManager.getInstance().getDatabase().resumeDownload(this.parent.outer.existingDownload.getDownloadId(), this.parent.outer.downloadInfo, this.parent.outer.threadInfos);
        // This call uses existingDownload's id, the same one just passed to resumeDownload, not
        // downloadInfo's.
        DownloadService.cancelDownload(this.parent.outer.outer.activity.getApplicationContext(), this.parent.outer.existingDownload.getDownloadId());
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        this.parent.outer.outer.activity.removeCapturedUrl(this.parent.outer.downloadInfo.getUrl(), this.parent.outer.outer.activity.mTabsManager.getCurrentTab());

        if(!AppUtils.getSettings(this.parent.outer.outer.activity.getApplicationContext()).isSilent())
            this.parent.outer.outer.activity.showSuccessToast(this.parent.outer.outer.activity.getApplicationContext(), this.parent.outer.outer.activity.getString(R.string.downloading_status, this.parent.outer.downloadInfo.getFileName()));

        this.dialog.dismiss();
        this.parent.outer.mainDialog.dismiss();
    }
}
