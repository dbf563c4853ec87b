/*
 * Saves and starts a download once a replace-style choice is confirmed. In the background it
 * resolves the file name with true, removes any record under the key, saves the download with its
 * threads, and then hands it to DownloadService. On the main thread it clears the captured URL,
 * shows a toast unless silent mode is on, and closes the given dialog, if any, and then the main
 * dialog.
 */
package acr.browser.lightning.activity;

import android.app.Activity;
import android.app.Dialog;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import app.core.AppUtils;

import idm.internet.download.manager.DownloadService;

import java.util.List;

class BrowserActivity$62$1$1 extends ProgressTask<Void> {
    final BrowserActivity$62$1 outer;
    final DownloadInfo downloadInfo;
    final List<ThreadInfo> threadInfos;
    /**
     * May be null, so onPostExecute checks it before dismissing. mainDialog is dismissed without a
     * check.
     */
    final Dialog dialog;
    final MaterialDialog mainDialog;

    public BrowserActivity$62$1$1(BrowserActivity$62$1 outer, Activity activity, DownloadInfo downloadInfo, List<ThreadInfo> threadInfos, Dialog dialog, MaterialDialog mainDialog) {
        super(activity);
        this.outer = outer;
        this.downloadInfo = downloadInfo;
        this.threadInfos = threadInfos;
        this.dialog = dialog;
        this.mainDialog = mainDialog;
    }

    @Override
    public Void doInBackground() throws Throwable {
        downloadInfo.setFileName(AppUtils.resolveFileName(outer.outer.activity.getApplicationContext(),downloadInfo,true));

        try {
            DownloadManager.getInstance().deleteDownload(downloadInfo.getKey());
        } catch (Throwable t) {
        }

        DownloadManager.getInstance().getDatabase().saveDownload(downloadInfo, threadInfos);
        // The download starts only after its record has been saved, with false as the last
        // argument.
        DownloadService.download(outer.outer.activity.getApplicationContext(), downloadInfo, false);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Unlike the $61 save tasks, no broadcast is sent here, and the toast uses a different
        // string resource.
        outer.outer.activity.removeCapturedUrl(downloadInfo.ۦۙ۟(), outer.outer.activity.mTabsManager.getCurrentTab());
        if (!AppUtils.getSettings(outer.outer.activity.getApplicationContext()).isSilentMode())
            outer.outer.activity.showSuccessToast(outer.outer.activity.getApplicationContext(), outer.outer.activity.getString(2131952358, downloadInfo.getFileName()));
        if (dialog != null)
            dialog.dismiss();
        mainDialog.dismiss();
    }
}
