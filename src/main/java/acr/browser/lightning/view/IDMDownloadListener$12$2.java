/*
 * Validates and submits the add-download dialog, then chooses how to go on. onPreExecute copies
 * every dialog control into downloadInfo. doInBackground checks the target folder and looks for
 * conflicts: a stored torrent with the same info hash, or else a known URL and an existing file.
 * It records the results in private flags and fields. onPostExecute reads them in a fixed priority
 * order and either shows an error, asks the user, or starts one of the nested tasks that resume,
 * overwrite, update or freshly add the download.
 */
package acr.browser.lightning.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.SeekBar;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.Callback;
import app.core.SmartFile;
import app.core.ProgressTask;
import app.core.DownloadInfo2;
import app.core.AppUtils;

import idm.internet.download.manager.DialogHelper;

import me.zhanghai.android.materialprogressbar.R;

class IDMDownloadListener$12$2 extends ProgressTask {
    final IDMDownloadListener$12 parent;
    final DownloadInfo downloadInfo;
    /**
     * Target directory path, written into downloadInfo before the background step and checked
     * there as a folder.
     */
    final String loc;
    final String linkStr;
    final MaterialEditText link;
    final FileNameView fileNameLayout;
    final CheckBox wifi;
    final CheckBox retry;
    final CheckBox cbAdvanceDownload;
    final CheckBox cbDisableFileMove;
    final CheckBox proxy;
    final SeekBar threadNum;
    final SeekBar speed;
    final SeekBar upSpeed;
    final CheckBox sequential;
    /**
     * When true, urlExists stays false, so the duplicate-URL prompt is never shown.
     */
    final boolean existing;
    final MaterialDialog mainDialog;
    final MaterialDialog dialog;
    final DownloadInfo mDownloadInfo;

    /**
     * These flags are set only in doInBackground and read in onPostExecute, so they must not be
     * read before the background step ends.
     */
    private boolean locationNotExists = false;
    private boolean locationNotWritable = false;

    private boolean urlExists = false;
    private boolean fileExists = false;
    private boolean fileExistsInStorage = false;
    /**
     * Non-null only when a stored torrent shares this download's info hash, which selects the
     * resume-torrent branch.
     */
    DownloadInfo existingTorrentDownloadInfo;
    /**
     * Starts non-null and is passed to fillSource() in doInBackground, so the prompts can read its name and
     * id.
     */
    DownloadInfo2 existingDownload = new DownloadInfo2();

    public IDMDownloadListener$12$2(IDMDownloadListener$12 param1, final Activity activity, boolean progress, final DownloadInfo downloadInfo,
            final String loc, final String linkStr, final MaterialEditText link, final FileNameView fileNameLayout,
                                    final CheckBox wifi, final CheckBox retry, final CheckBox cbAdvanceDownload, final CheckBox cbDisableFileMove,
            final CheckBox proxy, final SeekBar threadNum, final SeekBar speed, final SeekBar upSpeed, final CheckBox sequential,
            final boolean existing, final MaterialDialog mainDialog, final MaterialDialog dialog, final DownloadInfo mDownloadInfo) {
        super(activity, progress);
        this.parent = param1;
        this.downloadInfo = downloadInfo;
        this.loc = loc;
        this.linkStr = linkStr;
        this.link = link;
        this.fileNameLayout = fileNameLayout;
        this.wifi = wifi;
        this.retry = retry;
        this.cbAdvanceDownload = cbAdvanceDownload;
        this.cbDisableFileMove = cbDisableFileMove;
        this.proxy = proxy;
        this.threadNum = threadNum;
        this.speed = speed;
        this.upSpeed = upSpeed;
        this.sequential = sequential;
        this.existing = existing;
        this.mainDialog = mainDialog;
        this.dialog = dialog;
        this.mDownloadInfo = mDownloadInfo;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // All field copies run on the UI thread before the background step reads downloadInfo.
        downloadInfo.setDirectory(loc);

        // setOriginalUrl() is written only when isSameUrl says the entered link differs, while setUrl() below is
        // always written.
        if (!AppUtils.isSameUrl(linkStr, downloadInfo.getUrl())) {
            downloadInfo.setOriginalUrl(linkStr);
        }

        downloadInfo.setUrl(linkStr);

        // This only happens while the link field is editable. If ۦۚۖ is empty, totalSize keeps its
        // current value.
        if (link.isEnabled()) {
            if (!TextUtils.isEmpty(downloadInfo.ۦۚۖ())) {
                // A different file per isSameFile resets totalSize to 0. The same file takes ۦۚ۠, but
                // only while getTotalSize() is still 0.
                if (!AppUtils.isSameText(downloadInfo.getUrl(), downloadInfo.ۦۚۖ())) {
                    downloadInfo.setTotalSize(0L);
                } else if (downloadInfo.getTotalSize() == 0L) {
                    downloadInfo.setTotalSize(downloadInfo.ۦۚ۠());
                }
            }
        }

        // The file name shown in the dialog is sanitized before it is stored.
        downloadInfo.setFileName(AppUtils.sanitizeFileName(
                fileNameLayout.getFileNameWithExtension()));
        downloadInfo.setWifiOnly(wifi.isChecked());
        downloadInfo.setRetryEnabled(retry.isChecked());
        downloadInfo.setAdvanceDownloadMethod(cbAdvanceDownload.isChecked());
        downloadInfo.setMoveFile(cbDisableFileMove.isCheckedAndVisible());
        downloadInfo.setProxy(proxy.isChecked());
        // SeekBar progress starts at 0, so the thread count is one more, e.g. progress 7 gives 8
        // threads.
        downloadInfo.setThreadCount(threadNum.getProgress() + 1,true);
        // The download limit is derived from the SeekBar index, passing false, while the upload
        // limit below passes true.
        downloadInfo.setDownloadSpeedLimit(AppUtils.indexToBufferSize(speed.getProgress(), false));

        // Upload limit and sequential mode are applied only when isTorrent() holds and torrents are
        // supported. Otherwise they keep their previous values.
        if (downloadInfo.isTorrent()) {
            if(AppUtils.isTorrentSupported()) {
                downloadInfo.setUploadSpeedLimit(AppUtils.indexToBufferSize(upSpeed.getProgress(), true));
                downloadInfo.getTorrent().setSequential(sequential.isChecked());
            }
        }
    }

    @Override
    public Void doInBackground() throws Throwable {
        SmartFile folder = new SmartFile(loc);
        // prepare() runs before exists() and canWrite(), so both checks see the prepared folder.
        folder.prepare();

        // Checks run in this order, so a missing folder is reported as not found, not as not
        // writable. Each failure returns early and leaves the other flags false.
        if (!folder.exists()) {
            locationNotExists = true;
            return null;
        } else if (!folder.canWrite()) {
            locationNotWritable = true;
            return null;
        } else if (downloadInfo.isTorrent() && AppUtils.isTorrentSupported()) {
            // The lookup is by info hash alone, so the same torrent is found even if its name or
            // folder differs.
            existingTorrentDownloadInfo = DownloadManager.getInstance()
                    .getDatabase()
                    .findTorrent(
                            downloadInfo.getTorrent().getInfoHash());

            if (existingTorrentDownloadInfo != null) {
                // Only these seven settings move onto the stored torrent; its directory, file
                // name, thread count and advance method keep their stored values.
                existingTorrentDownloadInfo.setWifiOnly(downloadInfo.isWifiOnly());
                existingTorrentDownloadInfo.setRetryEnabled(downloadInfo.isRetryEnabled());
                existingTorrentDownloadInfo.setMoveFile(downloadInfo.isMoveFile());
                existingTorrentDownloadInfo.setProxy(downloadInfo.isProxy());
                existingTorrentDownloadInfo.setDownloadSpeedLimit(downloadInfo.getDownloadSpeedLimit());
                existingTorrentDownloadInfo.setUploadSpeedLimit(downloadInfo.getUploadSpeedLimit());
                existingTorrentDownloadInfo.getTorrent().setSequential(downloadInfo.getTorrent().isSequential());
            }
        } else {
            // True only when existing is false and the manager already knows the URL, e.g.
            // existing=false and hasUrl=true gives true.
            urlExists = (existing || !DownloadManager.getInstance().hasUrl(downloadInfo.getUrl())) ? false : true;
            // fillSource fills existingDownload, and its boolean result becomes fileExists.
            fileExists = downloadInfo.fillSource(existingDownload, downloadInfo.getTotalSize());
            // Read by the overwrite dialog to know whether the path lies in storage.
            fileExistsInStorage = AppUtils.isInStorage(downloadInfo.getFullPath());
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        // An unwritable folder is tested first, but doInBackground can set only one of the two
        // location flags.
        if (locationNotWritable) {
            new MaterialDialog.Builder(parent.listener.mLightningView.getAppActivity())
                    .title(parent.listener.mLightningView.getAppActivity().getString(2131954034) + "!")
                    .content(parent.listener.mLightningView.getAppActivity().getString(2131954367))
                    .positiveText(parent.listener.mLightningView.getAppActivity().getString(2131951685))
                    .show();
        } else if (locationNotExists) {
            new MaterialDialog.Builder(parent.listener.mLightningView.getAppActivity())
                    .title(parent.listener.mLightningView.getAppActivity().getString(2131954034) + "!")
                    .content(parent.listener.mLightningView.getAppActivity().getString(R.string.err_location_not_found))
                    .positiveText(parent.listener.mLightningView.getAppActivity().getString(2131951685))
                    .show();
        } else if (existingTorrentDownloadInfo != null) {
            // The resume task is wrapped so it can run at once when confirmation is skipped, or
            // later from the positive button. The negative button starts a different task instead.
            Runnable runnable = () -> new IDMDownloadListener$12$2$1(this,
                    parent.listener.mLightningView.getAppActivity(), downloadInfo, mainDialog).execute();
            if (AppUtils.getPrefs(parent.listener.mLightningView.getAppActivity()).isSkipConfirm()) {
                runnable.run();
            } else {
                new MaterialDialog.Builder(parent.listener.mLightningView.getAppActivity()).cancelable(false)
                        .title(2131954067)
                        .content(2131953495)
                        .positiveText(2131951697)
                        .negativeText(2131951683)
                        .onPositive((d, which) -> runnable.run())
                        .onNegative((d, which) -> new IDMDownloadListener$12$2$2(this,
                                parent.listener.mLightningView.getAppActivity(), mainDialog).execute()).show();
            }
        } else if (downloadInfo.isTorrent() && AppUtils.isTorrentSupported()) {
            // add new torrent download
            new IDMDownloadListener$12$2$3(this, parent.listener.mLightningView.getAppActivity()).execute();
        } else if (urlExists) {
            // Overwrite handling is delegated to DialogHelper, whose callback only closes the tab
            // if the preference asks for it.
            DialogHelper.showOverwriteDialog(dialog, downloadInfo, fileExistsInStorage, true, () -> {
                if (AppUtils.getPrefs(parent.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
                    parent.listener.mLightningView.getBrowserPresenter().deleteTab(parent.listener.mLightningView);
                }
            });
        } else if (fileExists) {
            // The callback passes the dialog it receives to the overwrite task. On the
            // auto-overwrite path it is called with null.
            Callback overwrite = given -> new IDMDownloadListener$12$2$4(this,
                    parent.listener.mLightningView.getAppActivity(), downloadInfo, (Dialog) given, mainDialog).execute();

            // A match means the stored download has the same options at this total size, which
            // adds an extra choice and prevents silent overwriting.
            boolean fileExistsWithSameOptions = existingDownload != null && existingDownload.matches(mDownloadInfo, downloadInfo.getTotalSize());

            // Auto-overwrite applies only when options differ; a matching download always shows
            // the choice dialog.
            if (!fileExistsWithSameOptions && AppUtils.getPrefs(parent.listener.mLightningView.getAppActivity()).isAutoOverwrite()) {
                overwrite.run(null);
            } else {
                String[] options;
                // The matching case has five choices, with 2131954244 inserted at index 3. The
                // other case has four, so the same index means a different action in each list.
                if (fileExistsWithSameOptions) {
                    options = new String[]{
                            parent.listener.mLightningView.getAppActivity().getString(2131951725),
                            parent.listener.mLightningView.getAppActivity().getString(2131953347),
                            parent.listener.mLightningView.getAppActivity().getString(2131953348),
                            parent.listener.mLightningView.getAppActivity().getString(2131954244),
                            parent.listener.mLightningView.getAppActivity().getString(2131951665)
                    };
                } else {
                    options = new String[]{
                            parent.listener.mLightningView.getAppActivity().getString(2131951725),
                            parent.listener.mLightningView.getAppActivity().getString(2131953347),
                            parent.listener.mLightningView.getAppActivity().getString(2131953348),
                            parent.listener.mLightningView.getAppActivity().getString(2131951665)
                    };
                }

                // autoDismiss is off and the item callback returns false, so the dialog stays open
                // until a button handler closes it. Index 0 starts selected.
                new MaterialDialog.Builder(parent.listener.mLightningView.getAppActivity()).autoDismiss(false)
                        .title(parent.listener.mLightningView.getAppActivity().getString(2131952615))
                        .content(TextUtils.concat(parent.listener.mLightningView.getAppActivity().getString(2131952619), ": ",
                                AppUtils.formatTitle(existingDownload.getName())))
                        .items(options).itemsCallbackSingleChoice(0, (d, view, which, text) -> false)
                        .positiveText(parent.listener.mLightningView.getAppActivity().getString(2131951685))
                        .negativeText(parent.listener.mLightningView.getAppActivity().getString(2131951687))
                        .onNegative((d, which) -> {
                            d.dismiss();
                            // Cancelling returns focus to the file name so the user can rename and
                            // try again.
                            fileNameLayout.requestFocusName();
                        })
                        .onPositive(new IDMDownloadListener$12$2$5(this, overwrite, options)).show();
            }
        } else if(existingDownload != null && existingDownload.matches(mDownloadInfo, downloadInfo.getTotalSize())) {
            // Reached when the file is absent but a stored download has the same options. There
            // are three choices, and only indexes 0 and 1 start a task.
            final String[] options = new String[]{
                    parent.listener.mLightningView.getAppActivity().getString(2131953205),
                    parent.listener.mLightningView.getAppActivity().getString(2131954244),
                    parent.listener.mLightningView.getAppActivity().getString(2131951665)
            };

            new MaterialDialog.Builder(parent.listener.mLightningView.getAppActivity()).autoDismiss(false)
                    .title(parent.listener.mLightningView.getAppActivity().getString(2131952615))
                    .content(TextUtils.concat(parent.listener.mLightningView.getAppActivity().getString(2131952619), ": ",
                            AppUtils.formatTitle(existingDownload.getName())))
                    .items(options).itemsCallbackSingleChoice(0, (d, view, which, text) -> false)
                    .positiveText(parent.listener.mLightningView.getAppActivity().getString(2131951685))
                    .onPositive((d, which) -> {
                        if (d.getSelectedIndex() == 0) {
                            new IDMDownloadListener$12$2$6(this, parent.listener.mLightningView.getAppActivity(),
                                    downloadInfo, d, mainDialog).execute();
                        } else if (d.getSelectedIndex() == 1) {
                            // Index 1 updates the stored record with the new settings and restarts
                            // it by id.
                            new IDMDownloadListener$12$2$7(this, parent.listener.mLightningView.getAppActivity(),
                                    downloadInfo, d, mainDialog).execute();
                        } else {
                            // Any other index, including the last choice, just closes both
                            // dialogs.
                            d.dismiss();
                            mainDialog.dismiss();

                            if (AppUtils.getPrefs(parent.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
                                parent.listener.mLightningView.getBrowserPresenter().deleteTab(parent.listener.mLightningView);
                            }
                        }
                    }).show();
        } else {
            // No conflict was found, so the download is added as a new one.
            new IDMDownloadListener$12$2$8(this, parent.listener.mLightningView.getAppActivity()).execute();
        }
    }
}
