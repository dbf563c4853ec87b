/*
 * Starts a new download when index 0 is picked in the dialog handled by BrowserActivity$62$1$3.
 * doInBackground replaces downloadInfo's contents with the result of AppUtils.refreshDownloadInfo.
 * It then removes any earlier entry with that id, records the download and its thread infos in the
 * database and passes it to DownloadService. onPostExecute clears the captured URL for the current
 * tab, shows a toast unless settings are silent and dismisses both dialogs.
 */
package acr.browser.lightning.activity;

import android.app.Activity;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

class BrowserActivity$62$1$3$1 extends ProgressTask
{
    final BrowserActivity$62$1$3 parent;
    final MaterialDialog dialog;

    public BrowserActivity$62$1$3$1(BrowserActivity$62$1$3 parent, Activity activity, MaterialDialog dialog) {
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
        // The refresh runs before removal and startDownload, so both of them see the refreshed
        // info; it passes true, whereas BrowserActivity$62$1$4 passes false.
        this.parent.outer.downloadInfo.setDownloadInfo(AppUtils.refreshDownloadInfo(this.parent.outer.outer.activity.getApplicationContext(), this.parent.outer.downloadInfo, true));

        try {
            // Removal errors are swallowed so that the new download is still recorded and started.
            DownloadManager.getInstance().removeDownload(this.parent.outer.downloadInfo.getId());
        }catch (Throwable ignored){}

        //new download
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

        this.dialog.dismiss();
        this.parent.outer.mainDialog.dismiss();
    }
}
