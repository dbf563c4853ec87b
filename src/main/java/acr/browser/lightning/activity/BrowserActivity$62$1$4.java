/*
 * Starts a download as a ProgressTask bound to the activity. doInBackground removes any earlier
 * entry with downloadInfo's id, refreshes downloadInfo in place, records it with its thread infos
 * and passes it to DownloadService. onPostExecute clears the captured URL for the current tab,
 * shows a toast unless settings are silent and dismisses outer.dialog.
 */
package acr.browser.lightning.activity;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

class BrowserActivity$62$1$4 extends ProgressTask
{
    final BrowserActivity$62$1 outer;

    public BrowserActivity$62$1$4(BrowserActivity$62$1 this$1, Activity activity) {
        super(activity);
        this.outer = this$1;
    }

    @Override
    public void onPostExecute(Object o) {
        onPostExecute((Void)o);
    }

    @Override
    public Void doInBackground() throws Throwable {
        try {
            DownloadManager.getInstance().removeDownload(this.outer.downloadInfo.getId());
        }catch (Throwable ignored){}
        // Here removal comes before the refresh and the refresh is passed false, the reverse of
        // BrowserActivity$62$1$3$1, which refreshes first with true.
        this.outer.downloadInfo.setDownloadInfo(AppUtils.refreshDownloadInfo(this.outer.outer.activity.getApplicationContext(), this.outer.downloadInfo, false));
        //now start download
        DownloadManager.getInstance().getDatabase().startDownload(this.outer.downloadInfo, this.outer.threadInfos);

        //start here download service.... after this
        DownloadService.download(this.outer.outer.activity.getApplicationContext(), this.outer.downloadInfo, false);

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        this.outer.outer.activity.removeCapturedUrl(this.outer.downloadInfo.getUrl(), this.outer.outer.activity.mTabsManager.getCurrentTab());

        if(!AppUtils.getSettings(this.outer.outer.activity.getApplicationContext()).isSilent())
            this.outer.outer.activity.showSuccessToast(this.outer.outer.activity.getApplicationContext(), this.outer.outer.activity.getString(R.string.downloading_status, this.outer.downloadInfo.getFileName()));

        // Only outer.dialog is closed here, whereas the dialog-driven tasks close both their
        // choice dialog and mainDialog.
        this.outer.dialog.dismiss();
    }
}
