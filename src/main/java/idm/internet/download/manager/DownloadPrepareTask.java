/*
 * Prepares a download set up in the start dialog and hands it to the next step. onPreExecute
 * copies the dialog's checkboxes, seek bars and text fields into downloadInfo. doInBackground
 * creates and checks the target directory. It then either looks up a stored torrent with the same
 * info hash, or checks the URL for duplicates and fills downloadInfo2 with what is stored under
 * this file name. onPostExecute uses those results to pick one follow-up: merging into the stored
 * record, starting a torrent, the existing-download dialog, a match dialog, or a start without
 * checks. onError shows background failures in errorView. The public fields and static getters let
 * the follow-up tasks and listeners read the results.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.FileNameView;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.Callback2;
import app.core.DownloadManager;
import app.core.DownloadInfo2;
import app.core.ProgressTask;
import app.core.SmartFile;

import java.io.FileNotFoundException;
import java.util.List;

import me.zhanghai.android.materialprogressbar.R;

public class DownloadPrepareTask extends ProgressTask
{
    public final DownloadStartListener parent;
    public final DownloadInfo downloadInfo;
    public final String path;
    public final MaterialBetterSpinner spinner;
    public final String name;
    public final FileNameView fileNameView;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final CheckBox checkBox5;
    public final SeekBar seekBar1;
    public final SeekBar seekBar2;
    public final MaterialEditText editText1;
    public final MaterialEditText editText2;
    public final SeekBar seekBar3;
    public final CheckBox checkBox6;
    public final MaterialEditText editText3;
    public final MaterialEditText editText4;
    public final boolean skipCheck;
    public final List<ThreadInfo> threadInfos;
    public final TextView errorView;
    public final MaterialDialog dialog1;
    public final MaterialDialog dialog2;
    public final CheckBox checkBox7;
    public final CheckBox checkBox8;
    public final CheckBox checkBox9;

    /**
     * Set only on the torrent path of doInBackground. When it is non-null, onPostExecute takes the
     * merge route before every other case.
     */
    public DownloadInfo existingInfo;
    /**
     * M3U8 key and IV typed by the user. They are read only when downloadInfo needs an M3U8 key,
     * so otherwise they stay null and doInBackground does not apply them.
     */
    public String extraText1;
    public String extraText2;
    /**
     * Set on the non-torrent path: true when skipCheck is off and the download manager already
     * holds this URL.
     */
    public boolean isDuplicate = false;
    /**
     * Return value of fillSource. When true, onPostExecute shows the match dialog with enqueue and
     * save options.
     */
    public boolean needsConfirm = false;
    /**
     * Whether a file already exists at downloadInfo's full path. It is passed on to the
     * existing-download dialog.
     */
    public boolean checkedFlag = false;

    /**
     * Starts empty and is filled by fillSource. Its directory and total size are compared with
     * downloadInfo's to decide whether the stored entry is the same download.
     */
    public DownloadInfo2 downloadInfo2 = new DownloadInfo2();

    /** The stored download this one was found to match in doInBackground (the merge task). */
    public static DownloadInfo getSiteInfo(DownloadPrepareTask task)
    {
        return task.existingInfo;
    }

    /** What fillSource found under this file name (the "download to" task). */
    public static DownloadInfo2 getPathChooser(DownloadPrepareTask task)
    {
        return task.downloadInfo2;
    }

    public DownloadPrepareTask(DownloadStartListener parent, Activity activity, boolean cancelable,
                               DownloadInfo downloadInfo, String path,
                               MaterialBetterSpinner spinner, String name, FileNameView fileNameView, CheckBox checkBox1,
                               CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5,
                               SeekBar seekBar1, SeekBar seekBar2, MaterialEditText editText1, MaterialEditText editText2,
                               SeekBar seekBar3, CheckBox checkBox6, MaterialEditText editText3, MaterialEditText editText4,
                               boolean skipCheck, List<ThreadInfo> threadInfos, TextView errorView, MaterialDialog dialog1, MaterialDialog dialog2,
                               CheckBox checkBox7, CheckBox checkBox8, CheckBox checkBox9)
    {
        super(activity, cancelable);

        this.parent = parent;
        this.downloadInfo = downloadInfo;
        this.path = path;
        this.spinner = spinner;
        this.name = name;
        this.fileNameView = fileNameView;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.seekBar1 = seekBar1;
        this.seekBar2 = seekBar2;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.seekBar3 = seekBar3;
        this.checkBox6 = checkBox6;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.skipCheck = skipCheck;
        this.threadInfos = threadInfos;
        this.errorView = errorView;
        this.dialog1 = dialog1;
        this.dialog2 = dialog2;
        this.checkBox7 = checkBox7;
        this.checkBox8 = checkBox8;
        this.checkBox9 = checkBox9;
    }

    /**
     * Writes one line to errorView, always prefixed with the "downloading" label. The lowercased
     * message is tested in order: "permission denied" first (the text doInBackground throws when
     * the directory is unwritable), then three spellings of "read-only file system". After that
     * the FileNotFoundException type is tested, and any other exception shows its raw message. A
     * null or empty message gets the generic text, even for a FileNotFoundException.
     */
    @Override
    public void onError(Throwable e)
    {
        super.onError(e);

        if (!AppUtils.isNullOrEmpty(e.getMessage()))
        {
            if (e.getMessage().toLowerCase().contains("permission denied"))
            {
                errorView.setText(new StringBuilder().append(parent.downloader.getString(R.string.downloading)).append(": ")
                        .append(parent.downloader.getString(R.string.permission_denied)).append(" (")
                        .append(parent.downloader.getString(R.string.tap_give_permission)).append(")"));
                // Only the permission case tags the view with 119. Every other case sets an
                // empty-string tag, so a 119 left from an earlier failure does not linger.
                errorView.setTag(119);
                errorView.setVisibility(View.VISIBLE);
            }
            else if (e.getMessage().toLowerCase().contains("read-only file system") ||
                    e.getMessage().toLowerCase().contains("read only file system") ||
                    e.getMessage().toLowerCase().contains("readonly file system"))
            {
                errorView.setText(parent.downloader.getString(R.string.downloading) + ": " +
                        parent.downloader.getString(R.string.err_read_only));
                errorView.setTag("");
                errorView.setVisibility(View.VISIBLE);
            }
            else if (e instanceof FileNotFoundException)
            {
                errorView.setText(parent.downloader.getString(R.string.downloading) + ": " +
                        parent.downloader.getString(R.string.err_location_not_found));
                errorView.setTag("");
                errorView.setVisibility(View.VISIBLE);
            }
            else
            {
                errorView.setText(parent.downloader.getString(R.string.downloading) + ": " +
                        e.getMessage());
                errorView.setTag("");
                errorView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            errorView.setText(parent.downloader.getString(R.string.downloading) + ": " +
                    parent.downloader.getString(R.string.some_error_occurred));
            errorView.setTag("");
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPreExecute()
    {
        // Snapshots the view state into downloadInfo, so doInBackground reads only downloadInfo,
        // the extra texts and threadInfos, and never the views.
        super.onPreExecute();

        downloadInfo.setDirectory(path);
        downloadInfo.setCategory(AppUtils.toIntOrDefault(spinner.getTag(), 7));
        downloadInfo.setFileName(name);
        // The sanitized name from fileNameView is the one that stays; it replaces the value set on
        // the line above.
        downloadInfo.setFileName(AppUtils.sanitizeFileName(fileNameView.getFileNameWithExtension()));
        downloadInfo.setWifiOnly(checkBox1.isChecked());
        downloadInfo.setRetryEnabled(checkBox2.isChecked());
        downloadInfo.setAdvanceDownloadMethod(checkBox3.isChecked());
        // A box that is checked but hidden does not enable moving the file.
        downloadInfo.setMoveFile(checkBox4.isCheckedAndVisible());
        downloadInfo.setProxy(checkBox5.isChecked());
        // The seek bar is zero-based: progress 0 gives one thread, progress 3 gives four.
        downloadInfo.setThreadCount(seekBar1.getProgress() + 1, true);
        downloadInfo.setDownloadSpeedLimit(AppUtils.indexToBufferSize(seekBar2.getProgress(), false));
        downloadInfo.setCredentials(editText1.getText().toString().trim(), editText2.getText().toString().trim());

        // The same guard (torrent plus torrent support) selects the torrent path in doInBackground
        // and onPostExecute.
        if (downloadInfo.isTorrent() && AppUtils.isTorrentSupported())
        {
            downloadInfo.setUploadSpeedLimit(AppUtils.indexToBufferSize(seekBar3.getProgress(), true));
            downloadInfo.getTorrent().setSequential(checkBox6.isChecked());
        }

        if (downloadInfo.isM3u8KeyReq())
        {
            extraText1 = editText3.getText().toString().trim();
            extraText2 = editText4.getText().toString().trim();
        }
    }

    /**
     * Used by the merge route in onPostExecute. It runs SiteListTask with this task as owner, so
     * that task can read existingInfo through getSiteInfo.
     */
    public final void startSiteListTask(final DownloadInfo downloadInfo, final List<ThreadInfo> threadInfos,
                                        final MaterialDialog dialog1)
    {
        new SiteListTask(this, parent.downloader, downloadInfo, threadInfos, dialog1).execute();
    }

    /**
     * The Dialog argument is the dialog whose callback fired, or null when the prompt is skipped.
     * ConfirmDownloadTask receives it ahead of dialog2.
     */
    public final void startConfirmTask(final DownloadInfo downloadInfo, final CheckBox checkBox7,
                                       final CheckBox checkBox8, final CheckBox checkBox9, final List<ThreadInfo> threadInfos,
                                       final MaterialDialog dialog2, final Dialog dialog1)
    {
        new ConfirmDownloadTask(this, parent.downloader, downloadInfo, checkBox7, checkBox8, checkBox9,
                threadInfos, dialog1, dialog2)
                .execute();
    }

    @Override
    public Void doInBackground() throws Exception
    {
        final SmartFile file = new SmartFile(path);

        // The directory is created before the checks. canWrite is tested before exists, so a
        // location that can be neither created nor written reports permission denied rather than
        // not found.
        file.create();

        // onError matches this exact text to show the permission message.
        if (!file.canWrite()) throw new Exception("permission denied");

        if (!file.exists()) throw new FileNotFoundException(parent.downloader.getString(R.string.err_location_not_found));

        if (downloadInfo.isTorrent() && AppUtils.isTorrentSupported())
        {
            // Finding a stored torrent with the same info hash means this download should update
            // that record rather than add a new one.
            existingInfo = DownloadManager.getInstance().getDatabase().queryByInfoHash(downloadInfo.getTorrent().getInfoHash());

            if (existingInfo != null)
            {
                // Only the dialog's network, speed and ordering choices are copied onto the stored
                // record. Directory, file name, thread count, download method and credentials are
                // not.
                existingInfo.setWifiOnly(downloadInfo.isWifiOnly());
                existingInfo.setRetryEnabled(downloadInfo.isRetryEnabled());
                existingInfo.setMoveFile(downloadInfo.isMoveFile());
                existingInfo.setProxy(downloadInfo.isProxy());
                existingInfo.setDownloadSpeedLimit(downloadInfo.getDownloadSpeedLimit());
                existingInfo.setUploadSpeedLimit(downloadInfo.getUploadSpeedLimit());
                existingInfo.getTorrent().setSequential(downloadInfo.getTorrent().isSequential());
            }
        }
        else
        {
            // With skipCheck set, the URL lookup is bypassed and isDuplicate stays false.
            isDuplicate = !skipCheck && DownloadManager.getInstance().hasDownload(downloadInfo.getUrl());

            needsConfirm = downloadInfo.fillSource(downloadInfo2, downloadInfo.getTotalSize());

            checkedFlag = AppUtils.fileExists(downloadInfo.getFullPath());
        }

        // TextUtils.isEmpty treats null as empty, so the key is applied only if one was entered.
        // Every ThreadInfo gets the same key and IV, and the IV may be empty.
        if (!TextUtils.isEmpty(extraText1))
        {
            for (ThreadInfo info : threadInfos)
            {
                info.setM3u8Key(extraText1)
                        .setM3u8Iv(extraText2);
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result)
    {
        // Only the first matching branch below runs. The order is stored torrent record, new
        // torrent, duplicate URL, needsConfirm, same-download match, then a start with no checks.
        super.onPostExecute(result);

        if (existingInfo != null)
        {
            final Runnable runnable = () -> startSiteListTask(downloadInfo, threadInfos, dialog1);

            // With auto-merge on, the merge starts at once. Otherwise the user is asked, and "no"
            // only dismisses dialog2, so nothing starts.
            if (AppUtils.getSettings(parent.downloader.getApplicationContext()).isAutoMergeEnabled())
            {
                runnable.run();
            }
            else
            {
                new MaterialDialog.Builder(parent.downloader)
                        .cancelable(false)
                        .title(parent.downloader.getString(R.string.ask_user))
                        .content(parent.downloader.getString(R.string.ask_update_record))
                        .positiveText(parent.downloader.getString(R.string.yes))
                        .negativeText(parent.downloader.getString(R.string.no))
                        .onPositive((dialog, which) -> runnable.run())
                        .onNegative((dialog, which) -> dialog2.dismiss())
                        .show();
            }
        }
        else if (downloadInfo.isTorrent() && AppUtils.isTorrentSupported())
        {
            // A torrent with no stored record goes straight to StartDownloadTask, skipping the URL
            // and file checks, which were not run for it.
            new StartDownloadTask(this, parent.downloader).execute();
        }
        else if (isDuplicate) // the link is already known
        {
            // The second flag is true only when both checkBox7 and checkBox8 are checked.
            DownloadDialogs.showExistingDownloadDialog(dialog1, downloadInfo, threadInfos, checkedFlag,
                    checkBox7.isChecked() && checkBox8.isChecked(), checkBox9.isChecked(), false);
        }
        else if (needsConfirm)
        {
            final Callback2 runnable = new Callback2()
            {
                @Override
                public void run(Object dialog)
                {
                    startConfirmTask(downloadInfo, checkBox7, checkBox8, checkBox9, threadInfos, dialog2, (Dialog) dialog);
                }
            };

            // True when the entry filled into downloadInfo2 has the same directory and total size
            // as this download.
            final boolean justMatched = (downloadInfo2 != null && downloadInfo2.isSameDownload(downloadInfo.getDirectory(), downloadInfo.getTotalSize()));

            // The start-without-prompt setting skips the dialog only when there is no exact match.
            // The runnable then gets a null dialog.
            if (!justMatched && AppUtils.getSettings(parent.downloader.getApplicationContext()).startWithoutPrompt())
            {
                runnable.run(null);
            }
            else
            {
                // A match inserts "save all" at index 3, which moves "open download list" from
                // index 3 to 4. DownloadChoiceListener is handed this same array.
                final String[] items = (justMatched ? new String[]{parent.downloader.getString(R.string.enqueue),
                        parent.downloader.getString(R.string.save_directory), parent.downloader.getString(R.string.save_password),
                        parent.downloader.getString(R.string.save_all), parent.downloader.getString(R.string.open_download_list)} :
                        new String[]{parent.downloader.getString(R.string.enqueue),
                                parent.downloader.getString(R.string.save_directory), parent.downloader.getString(R.string.save_password),
                                parent.downloader.getString(R.string.open_download_list)});

                new MaterialDialog.Builder(parent.downloader)
                        .autoDismiss(false)
                        .title(parent.downloader.getString(R.string.why_match))
                        .content(TextUtils.concat(parent.downloader.getString(R.string.match_info), ": ",
                                AppUtils.normalizePath(downloadInfo2.getDirectory())))
                        .items(items)
                        .itemsCallbackSingleChoice(0, new ItemLongClickListener(this))
                        .positiveText(parent.downloader.getString(R.string.ok))
                        .negativeText(parent.downloader.getString(R.string.cancel))
                        .onNegative(new FocusNameClickListener(this))
                        .onPositive(new DownloadChoiceListener(this, runnable, items))
                        .show();
            }
        }
        else if (downloadInfo2 != null && downloadInfo2.isSameDownload(downloadInfo.getDirectory(), downloadInfo.getTotalSize()))
        {
            final String[] items = new String[]{
                    parent.downloader.getString(R.string.switch_new_info),
                    parent.downloader.getString(R.string.save_all),
                    parent.downloader.getString(R.string.open_download_list)
            };

            new MaterialDialog.Builder(parent.downloader)
                    .autoDismiss(false)
                    .title(parent.downloader.getString(R.string.why_match))
                    .content(TextUtils.concat(parent.downloader.getString(R.string.match_info), ": ",
                            AppUtils.normalizePath(downloadInfo2.getDirectory())))
                    .items(items)
                    .itemsCallbackSingleChoice(0, new ItemSelectCallback(this))
                    .positiveText(parent.downloader.getString(R.string.ok))
                    .onPositive(new ListClickListener(this))
                    .show();
        }
        else
        {
            // Nothing matched: no stored torrent, no duplicate URL, no confirmation and no
            // same-download entry.
            new DownloadWithoutCheckTask(this, parent.downloader).execute();
        }
    }
}
