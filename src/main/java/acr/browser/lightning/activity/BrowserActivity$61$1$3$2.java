/*
 * Runs when the second option of the stored-record choice dialog is picked. It overwrites the
 * stored record matched earlier with the current download settings and threads, and keeps that
 * record's key. Unlike BrowserActivity$61$1$3$1, it neither deletes nor renames. Its main-thread
 * finish is the same: clear the captured URL, broadcast, toast unless silent, and close both
 * dialogs.
 */
package acr.browser.lightning.activity;

import android.app.Activity;

import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import app.core.AppUtils;

class BrowserActivity$61$1$3$2 extends ProgressTask<Void> {
    final BrowserActivity$61$1$3 outer;
    final MaterialDialog dialog;
    public BrowserActivity$61$1$3$2(BrowserActivity$61$1$3 outer, Activity activity, MaterialDialog dialog) {
        super(activity);
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() throws Throwable {
        // existingDownload is the record the parent task passed to fillSource() in its background step.
        DownloadManager.getInstance().getDatabase().updateDownload(outer.outer.existingDownload.getKey(), outer.outer.outer.downloadInfo, outer.outer.outer.threadInfos);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The toast shows the name set from the name field in onPreExecute, since this task never
        // resolves the name again.
        outer.outer.outer.activity.removeCapturedUrl(outer.outer.outer.downloadInfo.ۦۙ۟(), outer.outer.outer.activity.mTabsManager.getCurrentTab());
        outer.outer.outer.activity.sendBroadCast(outer.outer.outer.downloadInfo);
        if (!AppUtils.getSettings(outer.outer.outer.activity.getApplicationContext()).isSilentMode())
            outer.outer.outer.activity.showSuccessToast(outer.outer.outer.activity.getApplicationContext(), outer.outer.outer.activity.getString(2131951732, outer.outer.outer.downloadInfo.getFileName()));
        dialog.dismiss();
        // The main form dialog is closed last, so the form stays on screen until the update is
        // done.
        outer.outer.outer.mainDialog.dismiss();
    }
}
