/*
 * Runs when the first option of the stored-record choice dialog is picked. It resolves the file
 * name, drops any stored record under the download's key, and saves a new record with the current
 * thread list. Then, on the main thread, it clears the captured URL from the current tab and
 * broadcasts the download. It shows a toast unless silent mode is on, and closes both the choice
 * dialog and the main dialog. All shared data comes from BrowserActivity$61, reached through three
 * levels of outer.
 */
package acr.browser.lightning.activity;

import android.app.Activity;

import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import app.core.AppUtils;

class BrowserActivity$61$1$3$1 extends ProgressTask<Void> {
    final BrowserActivity$61$1$3 outer;
    final MaterialDialog dialog;

    public BrowserActivity$61$1$3$1(BrowserActivity$61$1$3 outer, Activity activity, MaterialDialog dialog) {
        super(activity);
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() throws Throwable {
        // The name is resolved with true here, whereas BrowserActivity$61$1$4 passes false.
        // Resolving happens before the delete and the save, so the stored record carries the new
        // name.
        outer.outer.outer.downloadInfo.setFileName(AppUtils.resolveFileName(outer.outer.outer.activity.getApplicationContext(),outer.outer.outer.downloadInfo,true));

        try {
            // Whatever deleteDownload throws is ignored, so the save below still runs.
            DownloadManager.getInstance().deleteDownload(outer.outer.outer.downloadInfo.getKey());
        } catch (Throwable t) {
        }

        DownloadManager.getInstance().getDatabase().saveDownload(outer.outer.outer.downloadInfo, outer.outer.outer.threadInfos);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        outer.outer.outer.activity.removeCapturedUrl(outer.outer.outer.downloadInfo.ۦۙ۟(), outer.outer.outer.activity.mTabsManager.getCurrentTab());
        outer.outer.outer.activity.sendBroadCast(outer.outer.outer.downloadInfo);
        if (!AppUtils.getSettings(outer.outer.outer.activity.getApplicationContext()).isSilentMode())
            outer.outer.outer.activity.showSuccessToast(outer.outer.outer.activity.getApplicationContext(), outer.outer.outer.activity.getString(2131951732, outer.outer.outer.downloadInfo.getFileName()));
        // The dialogs close only after the background save has finished: the choice dialog first,
        // then the main form dialog.
        dialog.dismiss();
        outer.outer.outer.mainDialog.dismiss();
    }
}
