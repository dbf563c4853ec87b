/*
 * Positive-button listener of the add-download form. It holds every form widget together with the
 * DownloadInfo, the thread list, the existing flag and the main dialog. The nested tasks reach all
 * of these through their outer chain. A click checks the folder text, then starts
 * BrowserActivity$61$1 with the current tab's download info as the request to compare against.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.view.FileNameView;
import acr.browser.lightning.view.LightningView;

import android.widget.SeekBar;

import androidx.annotation.NonNull;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.MaterialDialog;
import app.core.Sentiment;
import app.core.AppUtils;

import java.util.List;

class BrowserActivity$61 implements MaterialDialog.AppDialogListener {
    final BrowserActivity activity;
    final MaterialEditText location;
    final MaterialEditText link;
    final DownloadInfo downloadInfo;
    final FileNameView fileNameLayout;
    final CheckBox wifi;
    final CheckBox retry;
    final CheckBox cbAdvanceDownload;
    final CheckBox cbDisableFileMove;
    final CheckBox proxy;
    final SeekBar threadNum;
    final SeekBar speed;
    final MaterialEditText decryptionKey;
    final MaterialEditText decryptionIv;
    /**
     * Shared with the nested tasks, which write the key and IV onto each item and save the list
     * with the download.
     */
    final List<ThreadInfo> threadInfos;
    /**
     * When true, BrowserActivity$61$1 skips the duplicate URL check.
     */
    final boolean existing;
    /**
     * The nested tasks close this after a save, separately from the dialog that onClick receives.
     */
    final MaterialDialog mainDialog;

    /**
     * Only stores references. Nothing is read from the widgets until BrowserActivity$61$1 runs its
     * onPreExecute.
     */
    public BrowserActivity$61(BrowserActivity a, MaterialEditText location, MaterialEditText link, DownloadInfo downloadInfo, FileNameView fileNameLayout, CheckBox wifi, CheckBox retry, CheckBox cbAdvanceDownload, CheckBox cbDisableFileMove, CheckBox proxy, SeekBar threadNum, SeekBar speed, MaterialEditText decryptionKey, MaterialEditText decryptionIv, List<ThreadInfo> threadInfos, boolean existing, MaterialDialog dialog) {
        this.activity = a;
        this.location = location;
        this.link = link;
        this.downloadInfo = downloadInfo;
        this.fileNameLayout = fileNameLayout;
        this.wifi = wifi;
        this.retry = retry;
        this.cbAdvanceDownload = cbAdvanceDownload;
        this.cbDisableFileMove = cbDisableFileMove;
        this.proxy = proxy;
        this.threadNum = threadNum;
        this.speed = speed;
        this.decryptionKey = decryptionKey;
        this.decryptionIv = decryptionIv;
        this.threadInfos = threadInfos;
        this.existing = existing;
        this.mainDialog = dialog;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull Sentiment sentiment) {
        try {
            String directory = AppUtils.getText(location);
            // An empty folder shows an error and returns before any task is created.
            if (AppUtils.isEmpty(directory)) {
                new MaterialDialog.Builder(activity)
                        .title(activity.getString(2131954034) + "!")
                        .content(activity.getString(2131952453))
                        .positiveText(activity.getString(2131951685)).show();
                return;
            }
            try {
                LightningView webView = activity.mTabsManager.getCurrentTab();
                // requestInfo stays null when no tab is open, and it is passed on as is.
                DownloadInfo requestInfo = (webView != null) ? webView.getDownloadInfo() : null;
                // true is the second ProgressTask constructor argument, and the clicked dialog
                // becomes the task's dialog field.
                new BrowserActivity$61$1(this, activity, true, directory, dialog, requestInfo).execute();
            } catch (Throwable t) {
                // A failure while reading the tab or starting the task shows its message in an
                // error dialog. The outer catch handles a failing folder check the same way.
                new MaterialDialog.Builder(activity)
                        .title(activity.getString(2131954034) + "!")
                        .content(t.getMessage())
                        .positiveText(activity.getString(2131951685)).show();
            }
        } catch (Throwable t) {
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(2131954034) + "!")
                    .content(t.getMessage())
                    .positiveText(activity.getString(2131951685)).show();
        }
    }
}
