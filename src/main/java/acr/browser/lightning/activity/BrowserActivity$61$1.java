/*
 * Applies the add-download form in three phases. onPreExecute copies the widgets into the shared
 * DownloadInfo on the main thread. doInBackground creates the folder and probes the folder, the
 * URL list and storage for conflicts. onPostExecute then picks a single outcome from the flags it
 * set. In order, the outcomes are an error dialog for an unwritable or missing folder, the
 * URL-exists dialog, a replace choice when fillSource reports a file, a choice when the stored
 * record matches the tab's request, or a direct save. The flags and existingDownload are written
 * in the background and only read afterwards, so the phases depend on that order.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.view.FileNameView;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ResultCallback;
import app.core.SmartFile;
import app.core.ProgressTask;
import app.core.DownloadRecord;
import app.core.AppUtils;

import idm.internet.download.manager.DownloadDialogs;

import java.util.List;

import me.zhanghai.android.materialprogressbar.R;

class BrowserActivity$61$1 extends ProgressTask<Void> {
    final BrowserActivity$61 outer;
    final String location;
    final MaterialDialog dialog;
    final DownloadInfo requestInfo;
    /**
     * Set only in doInBackground. At most one of the two folder flags becomes true, and when
     * either is set, the three below stay false.
     */
    private boolean locationNotExists = false;
    private boolean locationNotWritable = false;
    private boolean urlExists = false;
    private boolean fileExists = false;
    private boolean fileExistsInStorage = false;
    /**
     * Never null as initialised here. It is passed to fillSource() in doInBackground.
     */
    DownloadRecord existingDownload = new DownloadRecord();
    /**
     * Trimmed text of the key and IV fields, copied into every ThreadInfo in doInBackground.
     */
    private String aesKey, aesIv;

    /**
     * a and b go to ProgressTask unchanged. requestInfo is null when no tab is open.
     */
    public BrowserActivity$61$1(BrowserActivity$61 outer, Activity a, boolean b, String location, MaterialDialog dialog, DownloadInfo requestInfo) {
        super(a, b);
        this.outer = outer;
        this.location = location;
        this.dialog = dialog;
        this.requestInfo = requestInfo;
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The trimmed link always goes to setUrl(), but goes to setOriginalUrl() only when isSameUrl reports it
        // differs from getUrl().
        String url = AppUtils.getText(outer.link);

        if (!AppUtils.isSameUrl(url, outer.downloadInfo.getUrl()))
            outer.downloadInfo.setOriginalUrl(url);

        outer.downloadInfo.setUrl(url);

        // Only when the link field is enabled and ۦۚۖ is non-empty. A different source passes 0 to
        // setTotalSize(). The same source copies ۦۚ۠ into it, but only while getTotalSize() is 0.
        if (outer.link.isEnabled() && !TextUtils.isEmpty(outer.downloadInfo.ۦۚۖ())) {
            if (!AppUtils.isSameUrl(outer.downloadInfo.getUrl(), outer.downloadInfo.ۦۚۖ()))
                outer.downloadInfo.setTotalSize(0);
            else {
                if (outer.downloadInfo.getTotalSize() == 0)
                    outer.downloadInfo.setTotalSize(outer.downloadInfo.ۦۚ۠());
            }
        }

        // The name comes from the name field with its extension, after sanitizing. The save tasks
        // may later replace it through resolveFileName.
        outer.downloadInfo.setFileName(AppUtils.sanitizeFileName(outer.fileNameLayout.getFileNameWithExtension()));
        outer.downloadInfo.setDirectory(location);
        outer.downloadInfo.setWifiOnly(outer.wifi.isChecked());
        outer.downloadInfo.setRetryEnabled(outer.retry.isChecked());
        outer.downloadInfo.setAdvanceDownloadMethod(outer.cbAdvanceDownload.isChecked());
        outer.downloadInfo.setMoveFile(outer.cbDisableFileMove.isCheckedAndVisible());
        outer.downloadInfo.setProxy(outer.proxy.isChecked());
        // The seek position is zero-based, so position 0 gives one thread and position 7 gives
        // eight.
        outer.downloadInfo.setThreadCount(outer.threadNum.getProgress() + 1, true);
        outer.downloadInfo.setDownloadSpeedLimit(AppUtils.indexToBufferSize(outer.speed.getProgress(), false));

        // The key and IV are captured only when isM3u8KeyReq() is true. Otherwise aesKey stays null and the
        // thread loop is skipped.
        if (outer.downloadInfo.isM3u8KeyReq()) {
            aesKey = outer.decryptionKey.getText().toString().trim();
            aesIv = outer.decryptionIv.getText().toString().trim();
        }
    }

    @Override
    public Void doInBackground() throws Throwable {
        // mkdirs runs before the checks, so a missing folder is created first. locationNotExists
        // is set only if the folder still does not exist afterwards.
        SmartFile downloadDir = new SmartFile(location);

        downloadDir.mkdirs();

        // The key and IV reach every ThreadInfo before any check, even if the folder check then
        // fails.
        if (!TextUtils.isEmpty(aesKey)) {
            for (ThreadInfo threadInfo : outer.threadInfos) {
                threadInfo.setM3u8Key(aesKey).setM3u8Iv(aesIv);
            }
        }

        if (!downloadDir.exists()) {
            locationNotExists = true;
        } else if (!downloadDir.isWritable()) {
            locationNotWritable = true;
        } else {
            // An edited download (existing true) is never treated as a duplicate URL, so
            // isUrlInDownloads is skipped for it.
            urlExists = !outer.existing && DownloadManager.getInstance().isUrlInDownloads(outer.downloadInfo.getUrl());

            // Receives the current total size. Its result becomes fileExists, and onPostExecute
            // later reads existingDownload's name and isSameAs result.
            fileExists = outer.downloadInfo.fillSource(existingDownload,outer.downloadInfo.getTotalSize());

            fileExistsInStorage = AppUtils.fileExistsInStorage(outer.downloadInfo.getFullPath());
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Only the first true flag in this chain is acted on; the checks below it are skipped.
        if (locationNotWritable) {
            new MaterialDialog.Builder(outer.activity)
                    .title(outer.activity.getString(2131954034) + "!")
                    .content(outer.activity.getString(2131954367))
                    .positiveText(outer.activity.getString(2131951685)).show();
        } else if (locationNotExists) {
            new MaterialDialog.Builder(outer.activity)
                    .title(outer.activity.getString(2131954034) + "!")
                    .content(outer.activity.getString(R.string.err_location_not_found))
                    .positiveText(outer.activity.getString(2131951685)).show();
        } else if (urlExists) {
            final DownloadInfo downloadInfo = outer.downloadInfo;
            // When the URL-exists dialog completes, this callback clears the captured URL from the
            // current tab and broadcasts the download.
            DownloadDialogs.showUrlExistsDialog(dialog, downloadInfo, outer.threadInfos, fileExistsInStorage, false, () -> {
                outer.activity.removeCapturedUrl(downloadInfo.ۦۙ۟(), outer.activity.mTabsManager.getCurrentTab());
                outer.activity.sendBroadCast(downloadInfo);
            });
        } else if (fileExists) {
            final DownloadInfo downloadInfo = outer.downloadInfo;
            final List<ThreadInfo> threadInfos = outer.threadInfos;

            final MaterialDialog dialog = outer.mainDialog;
            // Each run starts BrowserActivity$61$1$1 with the Dialog given to run() and the main
            // dialog. The auto-replace path passes null as that Dialog.
            ResultCallback callback=result->new BrowserActivity$61$1$1(this, outer.activity, downloadInfo, threadInfos, (Dialog) result, dialog).execute();

            // same decides two things: whether auto-replace may skip the dialog, and whether the
            // longer item list is shown.
            boolean same = (existingDownload != null && existingDownload.isSameAs(requestInfo,outer.downloadInfo.getTotalSize()));
            // For example, with same false and auto-replace on, the callback runs at once and no
            // dialog appears. With same true, the dialog is always shown.
            if (!same && AppUtils.getSettings(outer.activity.getApplicationContext()).isAutoReplace()) {
                callback.run(null);
            } else {
                // A matching record gets five items and any other case four. Both lists share the
                // first three items and the last one. The chosen array goes to
                // BrowserActivity$61$1$2 together with the callback.
                String[] items = same ? new String[]{
                        outer.activity.getString(2131951725),
                        outer.activity.getString(2131953347),
                        outer.activity.getString(2131953348),
                        outer.activity.getString(2131954244),
                        outer.activity.getString(2131951665)} : new String[]{
                        outer.activity.getString(2131951725),
                        outer.activity.getString(2131953347),
                        outer.activity.getString(2131953348),
                        outer.activity.getString(2131951665)};

                MaterialDialog.Builder builder = new MaterialDialog.Builder(outer.activity)
                        .cancelable(false)
                        .title(outer.activity.getString(2131952615))
                        .content(TextUtils.concat(outer.activity.getString(2131952619), ": ", AppUtils.formatDisplayName(existingDownload.getName())))
                        .items(items)
                        .itemsCallbackSingleChoice(0, (dialog1, itemView, which, text) -> false)
                        .positiveText(outer.activity.getString(2131951685))
                        .negativeText(outer.activity.getString(2131951687));
                final FileNameView fileNameView=outer.fileNameLayout;
                // Cancelling closes only this dialog and moves focus to the file name field. The
                // main form stays open.
                builder.onNegative((dialog12, which) -> {
                            dialog12.dismiss();
                            fileNameView.requestFocusName();
                        })
                     .onPositive(new BrowserActivity$61$1$2(this, callback, items)).show();
            }
        } else if(existingDownload != null && existingDownload.isSameAs(requestInfo,outer.downloadInfo.getTotalSize())) {

            String[] items = new String[]{
                    outer.activity.getString(2131953205),
                    outer.activity.getString(2131954244),
                    outer.activity.getString(2131951665)
            };

            // This dialog has no negative button and cannot be cancelled, so the only way out is
            // the positive button with one of the items selected.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(outer.activity)
                    .cancelable(false)
                    .title(outer.activity.getString(2131952615))
                    .content(TextUtils.concat(outer.activity.getString(2131952619), ": ", AppUtils.formatDisplayName(existingDownload.getName())))
                    .items(items)
                    .itemsCallbackSingleChoice(0, (dialog1, itemView, which, text) -> false)
                    .positiveText(outer.activity.getString(2131951685));
            final MaterialDialog.AppDialogListener onPositive=new BrowserActivity$61$1$3(this);
            builder.onPositive(onPositive).show();

        } else new BrowserActivity$61$1$4(this, outer.activity).execute();
    }
}
