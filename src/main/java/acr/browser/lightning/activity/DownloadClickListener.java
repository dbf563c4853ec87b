/*
 * Handles the confirm click of the download dialog and launches the check that precedes a
 * download. onClick rejects a blank location, then bundles the widgets, location and dialogs into
 * a DownloadRunnable. When Wi-Fi-only is checked and Wi-Fi is off, a prompt is shown first, and
 * the runnable runs when that prompt is dismissed; otherwise it runs at once. startDownload
 * delegates to checkAndStartDownload, which reads the current tab's DownloadInfo and executes
 * DownloadCheckTask with this listener, whose activity that task uses for dialogs and the tab
 * manager.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.FileNameView;
import acr.browser.lightning.view.LightningView;

import android.content.DialogInterface;
import android.text.Html;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.AppUtils;
import app.core.MaterialDialog;
import app.core.Sentiment;

import java.util.List;

import acr.browser.lightning.R;

class DownloadClickListener implements MaterialDialog.AppDialogListener {
    /**
     * Also read by DownloadCheckTask as listener.activity to build dialogs and reach mTabsManager.
     */
    final BrowserActivity activity;
    final MaterialEditText locationInput;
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
    final List threadInfos;
    final boolean existing;
    /**
     * Holds the dialog given at construction; onClick passes the clicked dialog separately as
     * dialog.
     */
    final MaterialDialog mainDialog;

    public DownloadClickListener(BrowserActivity activity, MaterialEditText locationInput, MaterialEditText link, DownloadInfo downloadInfo, FileNameView fileNameLayout, CheckBox wifi, CheckBox retry, CheckBox cbAdvanceDownload, CheckBox cbDisableFileMove, CheckBox proxy, SeekBar threadNum, SeekBar speed, MaterialEditText decryptionKey, MaterialEditText decryptionIv, List threadInfos, boolean existing,
                                 MaterialDialog dialog) {
        this.activity = activity;
        this.locationInput = locationInput;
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

    /**
     * Builds and executes the check task; the current tab may be absent, and then null is passed
     * as the tab info that DownloadCheckTask matches against.
     */
    private void checkAndStartDownload(MaterialEditText link, DownloadInfo downloadInfo, FileNameView fileNameLayout, String location, CheckBox wifi, CheckBox retry, CheckBox cbAdvanceDownload, CheckBox cbDisableFileMove, CheckBox proxy, SeekBar threadNum, SeekBar speed, MaterialEditText decryptionKey, MaterialEditText decryptionIv, List threadInfos, boolean existing,
                                       MaterialDialog dialog, MaterialDialog mainDialog) {
        // Only failures thrown while getting the tab or building and starting the task are caught
        // here and shown with their message; the task's later phases run outside this try.
        try {
            LightningView currentTab = activity.mTabsManager.getCurrentTab();
            DownloadInfo currentTabInfo = currentTab != null ? currentTab.getDownloadInfo() : null;
            new DownloadCheckTask(this, activity, true, link, downloadInfo, fileNameLayout, location, wifi, retry, cbAdvanceDownload, cbDisableFileMove, proxy, threadNum, speed, decryptionKey, decryptionIv, threadInfos, existing, dialog, mainDialog, currentTabInfo).execute();
        } catch (Throwable e) {
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.error) + "!")
                    .content(e.getMessage())
                    .positiveText(activity.getString(R.string.action_ok))
                    .show();
        }
    }

    /**
     * Static entry point that forwards every argument unchanged to the given listener's
     * checkAndStartDownload.
     */
    public static void startDownload(DownloadClickListener listener, MaterialEditText link, DownloadInfo downloadInfo, FileNameView fileNameLayout, String location, CheckBox wifi, CheckBox retry, CheckBox cbAdvanceDownload, CheckBox cbDisableFileMove, CheckBox proxy, SeekBar threadNum, SeekBar speed, MaterialEditText decryptionKey, MaterialEditText decryptionIv, List threadInfos, boolean existing,
                                     MaterialDialog dialog, MaterialDialog mainDialog) {
        listener.checkAndStartDownload(link, downloadInfo, fileNameLayout, location, wifi, retry, cbAdvanceDownload, cbDisableFileMove, proxy, threadNum, speed, decryptionKey, decryptionIv, threadInfos, existing, dialog, mainDialog);
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull Sentiment action) {
        String location = AppUtils.getText(locationInput);
        // A blank location stops here with an error, before any runnable or task is created.
        if (AppUtils.isBlank(location)) {
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.error) + "!")
                    .content(activity.getString(R.string.location_not_found))
                    .positiveText(activity.getString(R.string.action_ok))
                    .show();
            return;
        }

        // The locals hold the same references as the final fields and are handed to the runnable
        // with the location just read.
        MaterialEditText _link = link;
        DownloadInfo _downloadInfo = downloadInfo;
        FileNameView _fileNameLayout = fileNameLayout;
        CheckBox _wifi = wifi;
        CheckBox _retry = retry;
        CheckBox _cbAdvanceDownload = cbAdvanceDownload;
        CheckBox _cbDisableFileMove = cbDisableFileMove;
        CheckBox _proxy = proxy;
        SeekBar _threadNum = threadNum;
        SeekBar _speed = speed;
        MaterialEditText _decryptionKey = decryptionKey;
        MaterialEditText _decryptionIv = decryptionIv;
        List _threadInfos = threadInfos;
        boolean _existing = existing;

        // dialog is the one that was clicked, and mainDialog is the one stored at construction;
        // both travel to DownloadCheckTask.
        Runnable downloadRunnable = new DownloadRunnable(this, _link, _downloadInfo, _fileNameLayout, location, _wifi, _retry, _cbAdvanceDownload, _cbDisableFileMove, _proxy, _threadNum, _speed, _decryptionKey, _decryptionIv, _threadInfos, _existing, dialog, mainDialog);
        // The prompt appears only when Wi-Fi-only is checked and Wi-Fi is not connected.
        if (wifi.isChecked() && !AppUtils.isWifiConnected(activity.getApplicationContext())) {
            // The prompt cannot be cancelled, so it closes only through its buttons.
            new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .content(Html.fromHtml(activity.getString(R.string.enable_wifi_title, "<b>" + activity.getString(R.string.use_wifi_only) + "</b>")))
                    .positiveText(activity.getString(R.string.action_turn_on))
                    .negativeText(activity.getString(R.string.action_no))
                    .onNegative((wifiDialog, which) -> wifi.setChecked(false))
                    .dismissListener(new DismissListener() {
                        @Override
                        public void onDialogDismiss(DialogInterface dialog) {
                            // Runs on every dismissal, whichever button closed the prompt, so the
                            // download check proceeds either way.
                            downloadRunnable.run();
                        }
                    })
                    .show();
        } else {
            downloadRunnable.run();
        }
    }
}
