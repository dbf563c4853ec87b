/*
 * Saves a download that met no folder, URL or stored-record conflict. In the background it removes
 * any record under the key, resolves the file name with false, and saves the download with its
 * threads. On the main thread it clears the captured URL, broadcasts, toasts unless silent mode is
 * on, and closes the dialog handed to BrowserActivity$61$1.
 */
package acr.browser.lightning.activity;

import android.app.Activity;

import app.core.DownloadManager;
import app.core.ProgressTask;
import app.core.AppUtils;

class BrowserActivity$61$1$4 extends ProgressTask<Void> {
    final BrowserActivity$61$1 outer;

    public BrowserActivity$61$1$4(BrowserActivity$61$1 outer, Activity activity) {
        super(activity);
        this.outer = outer;
    }

    @Override
    public Void doInBackground() throws Throwable {
        try {
            // Here the delete comes before the name is resolved, the reverse of the order in
            // BrowserActivity$61$1$3$1.
            DownloadManager.getInstance().deleteDownload(outer.outer.downloadInfo.getKey());
        } catch (Throwable t) {
        }

        outer.outer.downloadInfo.setFileName(AppUtils.resolveFileName(outer.outer.activity.getApplicationContext(),outer.outer.downloadInfo,false));

        DownloadManager.getInstance().getDatabase().saveDownload(outer.outer.downloadInfo, outer.outer.threadInfos);

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        outer.outer.activity.removeCapturedUrl(outer.outer.downloadInfo.ۦۙ۟(), outer.outer.activity.mTabsManager.getCurrentTab());
        outer.outer.activity.sendBroadCast(outer.outer.downloadInfo);
        if (!AppUtils.getSettings(outer.outer.activity.getApplicationContext()).isSilentMode())
            outer.outer.activity.showSuccessToast(outer.outer.activity.getApplicationContext(), outer.outer.activity.getString(2131951732, outer.outer.downloadInfo.getFileName()));
        // Only the dialog passed to the form's onClick is closed here; mainDialog is not touched.
        outer.dialog.dismiss();
    }
}
