/*
 * Validates the download dialog's settings off the UI thread and then picks the next step: an
 * error, a conflict dialog, or starting the download. onPreExecute copies the form widgets into
 * downloadInfo on the UI thread. doInBackground ensures the target folder, copies any M3U8 key and
 * IV into each ThreadInfo, and sets flags for a missing or unwritable folder, a known URL and an
 * existing file. onPostExecute reads those flags in a fixed priority order and shows exactly one
 * dialog or starts StartDownloadTask. The flags are written only in doInBackground and read only
 * after it returns.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.view.FileNameView;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.SeekBar;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.AppUtils;
import app.core.Callback2;
import app.core.DownloadInfo2;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import app.core.SmartFile;

import idm.internet.download.manager.DownloadDialogs;

import java.util.List;

import me.zhanghai.android.materialprogressbar.R;

class DownloadCheckTask extends ProgressTask<Void> {
    final DownloadClickListener listener;
    final MaterialEditText link;
    final DownloadInfo downloadInfo;
    final FileNameView fileNameLayout;
    final String location;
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
    final MaterialDialog dialog;
    final MaterialDialog mainDialog;
    final DownloadInfo currentTabInfo;
    /**
     * Set only in onPreExecute when the info needs an M3U8 key, so they stay null otherwise and
     * doInBackground's isEmpty check skips the thread update.
     */
    private String aesIv;
    private String aesKey;
    /**
     * Result flags all start false, so when doInBackground returns early on a folder problem, the
     * later checks stay false and cannot pick a conflict branch.
     */
    private boolean locationNotExists = false;
    private boolean locationNotWritable = false;
    private boolean urlExists = false;
    private boolean fileExists = false;
    private boolean fileExistsInStorage = false;
    /**
     * Filled by fillSource in doInBackground; onPostExecute shows its file name in the replace
     * dialogs and matches it against the current tab's info.
     */
    DownloadInfo2 existingDownload = new DownloadInfo2();

    public DownloadCheckTask(DownloadClickListener listener, Activity activity, boolean cancelByBack, MaterialEditText link, DownloadInfo downloadInfo, FileNameView fileNameLayout, String location, CheckBox wifi, CheckBox retry, CheckBox cbAdvanceDownload, CheckBox cbDisableFileMove, CheckBox proxy, SeekBar threadNum, SeekBar speed, MaterialEditText decryptionKey, MaterialEditText decryptionIv, List threadInfos, boolean existing, MaterialDialog dialog, MaterialDialog mainDialog, DownloadInfo currentTabInfo) {
        super(activity, cancelByBack);
        this.listener = listener;
        this.link = link;
        this.downloadInfo = downloadInfo;
        this.fileNameLayout = fileNameLayout;
        this.location = location;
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
        this.dialog = dialog;
        this.mainDialog = mainDialog;
        this.currentTabInfo = currentTabInfo;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // When the edited link differs from the stored URL, the edited text is also recorded as
        // the original URL; in both cases it becomes the current URL.
        String url = AppUtils.getText(link);
        if (!AppUtils.isSameUrl(url, downloadInfo.getUrl())) {
            downloadInfo.setOriginalUrl(url);
        }
        downloadInfo.setUrl(url);

        // Runs only while the link field is editable. If downloadInfo.ۦۚۖ() gives a non-empty
        // string that differs from the new URL, the total size is reset to 0. If they match and
        // the size is still 0, the size is taken from downloadInfo.ۦۚ۠(). The resulting size is
        // what fillSource and matches receive later.
        if (link.isEnabled()) {
            String audioUrl = downloadInfo.ۦۚۖ();
            if (!TextUtils.isEmpty(audioUrl)) {
                String videoUrl = downloadInfo.getUrl();
                if (!AppUtils.isSameText(videoUrl, audioUrl)) {
                    downloadInfo.setTotalSize(0L);
                } else {
                    if (downloadInfo.getTotalSize() == 0L) downloadInfo.setTotalSize(downloadInfo.ۦۚ۠());
                }
            }
        }

        // The name comes from the name view with its extension and is sanitized before it is
        // stored; the directory is the same location string that doInBackground checks.
        downloadInfo.setFileName(AppUtils.sanitizeFileName(fileNameLayout.getFileNameWithExtension()));
        downloadInfo.setDirectory(location);
        downloadInfo.setWifiOnly(wifi.isChecked());
        downloadInfo.setRetryEnabled(retry.isChecked());
        downloadInfo.setAdvanceDownloadMethod(cbAdvanceDownload.isChecked());
        downloadInfo.setMoveFile(cbDisableFileMove.isCheckedAndVisible());
        downloadInfo.setProxy(proxy.isChecked());
        // SeekBar progress starts at zero, so progress 0 gives 1 thread and progress 7 gives 8.
        downloadInfo.setThreadCount(threadNum.getProgress() + 1, true);
        downloadInfo.setDownloadSpeedLimit(AppUtils.speedLimit(speed.getProgress(), false));
        // Key and IV are read here because Android views may only be touched on the UI thread.
        // Trimming makes whitespace-only input empty, so doInBackground leaves the thread records
        // unchanged.
        if (downloadInfo.isM3u8KeyReq()) {
            aesKey = decryptionKey.getText().toString().trim();
            aesIv = decryptionIv.getText().toString().trim();
        }
    }

    @Override
    public Void doInBackground() throws Throwable {
        // The directory is ensured before the checks, so a missing folder can be created first.
        // Existence is tested before writability, so a path that is still missing is reported as
        // not found.
        SmartFile file = new SmartFile(location);
        file.ensureDirectory();

        // Every thread record gets the same key and IV; the IV may be empty even when the key is
        // set.
        if (!TextUtils.isEmpty(aesKey)) {
            for (ThreadInfo info : (List<ThreadInfo>) threadInfos) {
                info.setM3u8Key(aesKey)
                        .setM3u8Iv(aesIv);
            }
        }

        if (!file.exists()) {
            locationNotExists = true;
            return null;
        }
        if (!file.canWrite()) {
            locationNotWritable = true;
            return null;
        }

        // A URL already known to DownloadManager counts only for a new download; when existing is
        // true the lookup is skipped and urlExists stays false.
        urlExists = !existing && DownloadManager.getInstance()
                .hasUrl(downloadInfo.getUrl());
        // fillSource fills existingDownload, and its boolean result decides the replace branch in
        // onPostExecute.
        fileExists = downloadInfo.fillSource(existingDownload, downloadInfo.getTotalSize());
        // Checked separately from fileExists and used only by the existing-URL dialog.
        fileExistsInStorage = AppUtils.existsOnDisk(downloadInfo.getFullPath());
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Only one branch runs. The two folder flags are never both set, because doInBackground
        // returns right after setting either one.
        if (locationNotWritable) {
            new MaterialDialog.Builder(listener.activity)
                    .title(listener.activity.getString(R.string.error) + "!")
                    .content(listener.activity.getString(R.string.no_write_access))
                    .positiveText(listener.activity.getString(R.string.action_ok))
                    .show();
        } else if (locationNotExists) {
            new MaterialDialog.Builder(listener.activity)
                    .title(listener.activity.getString(R.string.error) + "!")
                    .content(listener.activity.getString(R.string.err_location_not_found))
                    .positiveText(listener.activity.getString(R.string.action_ok))
                    .show();
        } else if (urlExists) {
            // A known URL shows the existing-download dialog; its callback removes the captured
            // URL for the current tab.
            DownloadDialogs.showExistingDialog(dialog, downloadInfo, threadInfos, fileExistsInStorage, true, () -> {
                listener.activity.removeCapturedUrl(downloadInfo.ۦۙ۟(),
                        listener.activity.mTabsManager.getCurrentTab());
            });
        } else if (fileExists) {
            // Replacement is wrapped in a callback so it can run from the choice dialog or
            // directly when the dialog is skipped.
            Callback2<Dialog> replaceCallback = (Dialog existingDialog) -> {
                new ExistingDownloadTask(this, listener.activity, downloadInfo,
                        threadInfos, existingDialog, mainDialog).execute();
            };

            // replaceActive forces the dialog even when the skip preference is on, and it adds the
            // replace-all option.
            boolean replaceActive = existingDownload != null && existingDownload.matches(currentTabInfo, downloadInfo.getTotalSize());
            if (replaceActive || !AppUtils.getPreferences(listener.activity
                            .getApplicationContext())
                    .shouldSkipDialog()) {
                String[] replaceOptions;
                // With replaceActive the array has 5 entries and Cancel is at index 4; otherwise
                // it has 4 and Cancel is at index 3. ChoiceNegativeListener gets this same array,
                // so it must stay in step with the list shown.
                if (replaceActive) {
                    replaceOptions = new String[]{
                            listener.activity.getString(R.string.action_replace),
                            listener.activity.getString(R.string.replace_resume_from),
                            listener.activity.getString(R.string.replace_resume_new),
                            listener.activity.getString(R.string.replace_all),
                            listener.activity.getString(R.string.action_cancel),
                    };
                } else {
                    replaceOptions = new String[]{
                            listener.activity.getString(R.string.action_replace),
                            listener.activity.getString(R.string.replace_resume_from),
                            listener.activity.getString(R.string.replace_resume_new),
                            listener.activity.getString(R.string.action_cancel),
                    };
                }
                new MaterialDialog.Builder(listener.activity)
                        .cancelable(false)
                        .title(listener.activity.getString(R.string.replace_existing_title))
                        .content(TextUtils.concat(listener.activity.getString(R.string.replace_existing_message), ": ", AppUtils.formatForDisplay(existingDownload.getFileName())))
                        .items(replaceOptions)
                        .itemsCallbackSingleChoice(0, (choiceDialog, itemView, which, text) -> false)
                        .positiveText(listener.activity.getString(R.string.action_ok))
                        .neutralText(listener.activity.getString(R.string.action_rename))
                        .onNeutral((renameDialog, action) -> {
                            // Rename closes the dialog and focuses the name field, so the user can
                            // edit the name and submit again.
                            renameDialog.dismiss();
                            fileNameLayout.requestFocusName();
                        })
                        .onPositive(new ChoiceNegativeListener(this, replaceCallback, replaceOptions))
                        .show();
            } else {
                // With the skip preference on and no tab match, replacement runs at once with a
                // null dialog.
                replaceCallback.run(null);
            }
        } else if (existingDownload != null && existingDownload.matches(currentTabInfo, downloadInfo.getTotalSize())) {
            // No file conflict, but the earlier download matches the current tab: three options,
            // handled by ExistingNegativeListener.
            String[] otherOptions = {
                    listener.activity.getString(2131953205),
                    listener.activity.getString(R.string.replace_all),
                    listener.activity.getString(R.string.action_cancel),
            };
            new MaterialDialog.Builder(listener.activity)
                    .cancelable(false)
                    .title(listener.activity.getString(R.string.replace_existing_title))
                    .content(TextUtils.concat(listener.activity.getString(R.string.replace_existing_message), ": ", AppUtils.formatForDisplay(existingDownload.getFileName())))
                    .items(otherOptions)
                    .itemsCallbackSingleChoice(0, (choiceDialog, itemView, which, text) -> false)
                    .positiveText(listener.activity.getString(R.string.action_ok))
                    .onPositive(new ExistingNegativeListener(this))
                    .show();
        } else {
            // No conflict was found, so the download starts directly.
            new StartDownloadTask(this, listener.activity).execute();
        }
    }
}
