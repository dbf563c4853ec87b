/*
 * Turns the filled-in add-download form into one outcome for a download. onPreExecute copies every
 * widget's value into the DownloadInfo on the UI thread. doInBackground checks the target folder
 * and looks for a stored torrent with the same info hash, or for the same URL and a file already
 * on disk. onPostExecute then picks a single path from those results: a merge, a direct start, or
 * a choice dialog. The phases talk only through the mutable fields execTask, task2, alreadyInList,
 * alreadyExisting, writeAccess and customName, so they must run in that order, and the nested
 * tasks read the same fields back through their prepareTask reference.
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

import app.core.Callback2;
import app.core.DownloadManager;
import app.core.DownloadInfo2;
import app.core.ProgressTask;
import app.core.Sentiment;
import app.core.AppUtils;
import app.core.SmartFile;

import app.core.MaterialDialog;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import me.zhanghai.android.materialprogressbar.R;

/**
 * A ProgressTask<Void> whose phases pass results through fields; errors come back through onError
 * as a status line on the path view.
 */
public class DownloadClickPrepareTask extends ProgressTask<Void>
{
    /**
     * Widget references are stored rather than their values, so the form is read when onPreExecute
     * runs, not when the task is built.
     */
    public DownloadClickPrepareTask(DownloadClickListener listener, Activity activity, boolean forceDarkMode, DownloadInfo task, String filePath, MaterialBetterSpinner categories, String url, FileNameView fileNameView, CheckBox overwriteCheckBox, CheckBox resumeCheckBox, CheckBox silentCheckbox, CheckBox limitCheckBox, CheckBox sequentialCheckBox, SeekBar threadBar, SeekBar speedSeekBar, MaterialEditText userEditText, MaterialEditText passEditText, SeekBar timeoutBar, CheckBox verifyCheckBox, MaterialEditText customFileNameView, MaterialEditText customPathView, boolean existing, List<ThreadInfo> threadInfoList, TextView pathView, MaterialDialog progressDialog, MaterialDialog dialog, CheckBox mergeCheckBox, AtomicBoolean overwrictToogle, CheckBox afterCheckBox, CheckBox runningCheckBox, boolean allowCustom)
    {
        super(activity, forceDarkMode);
        this.clickListener = listener;
        this.task = task;
        this.filePath = filePath;
        this.mSpinner = categories;
        this.fileName = url;
        this.mFileView = fileNameView;
        // Whatever the parameter is called, onPreExecute reads this box into setWifiOnly;
        // mCheckBox2 to mCheckBox5 likewise feed retry, advanced method, move-file and proxy.
        this.mCheckBox1 = overwriteCheckBox;
        this.mCheckBox2 = resumeCheckBox;
        this.mCheckBox3 = silentCheckbox;
        this.mCheckBox4 = limitCheckBox;
        this.mCheckBox5 = sequentialCheckBox;
        this.mSeekBar1 = threadBar;
        this.mSeekBar2 = speedSeekBar;
        this.mEditText1 = userEditText;
        this.mEditText2 = passEditText;
        this.mSeekBar3 = timeoutBar;
        this.mCheckBox6 = verifyCheckBox;
        this.mEditText3 = customFileNameView;
        this.mEditText4 = customPathView;
        // When true, doInBackground skips the URL lookup and alreadyInList stays false.
        this.oexisting = existing;
        // doInBackground may write an m3u8 key and IV into each of these records before any nested
        // task saves them.
        this.threadInfoList = threadInfoList;
        this.mTextView = pathView;
        this.progress = progressDialog;
        this.dialog = dialog;
        this.mCheckBox7 = mergeCheckBox;
        // Read together with mCheckBox7 to decide whether credentials are saved, both in
        // StartDownloadTask and, via handleDialogResult, in AddDownloadTask.
        this.overrideAfterDone = overwrictToogle;
        this.mCheckBox8 = afterCheckBox;
        this.mCheckBox9 = runningCheckBox;
        // When true, dupName is false and the last branch of onPostExecute always starts a new
        // download; it also reaches AddDownloadTask as autoStart.
        this.forceNew = allowCustom;
    }

    public final DownloadClickListener clickListener;
    public final DownloadInfo task;
    public final String filePath;
    public final MaterialBetterSpinner mSpinner;
    public final String fileName;
    public final FileNameView mFileView;
    public final CheckBox mCheckBox1;
    public final CheckBox mCheckBox2;
    public final CheckBox mCheckBox3;
    public final CheckBox mCheckBox4;
    public final CheckBox mCheckBox5;
    public final SeekBar mSeekBar1;
    public final SeekBar mSeekBar2;
    public final MaterialEditText mEditText1;
    public final MaterialEditText mEditText2;
    public final SeekBar mSeekBar3;
    public final CheckBox mCheckBox6;
    public final MaterialEditText mEditText3;
    public final MaterialEditText mEditText4;
    public final boolean oexisting;
    public final List<ThreadInfo> threadInfoList;
    public final TextView mTextView;
    public final MaterialDialog progress;
    public final MaterialDialog dialog;
    public final CheckBox mCheckBox7;
    public final AtomicBoolean overrideAfterDone;
    public final CheckBox mCheckBox8;
    public final CheckBox mCheckBox9;
    public final boolean forceNew;

    /**
     * Set only on the non-torrent path of doInBackground.
     */
    public boolean alreadyInList;
    /**
     * The boolean result of fillSource, which fills task2 in place.
     */
    public boolean alreadyExisting;
    /**
     * Whether the full target path is writable; only handed to the existing-download dialog.
     */
    public boolean writeAccess;
    /**
     * Non-null as built; its directory is shown in both exists dialogs and is the move target for
     * ScheduleDownloadTask.
     */
    public DownloadInfo2 task2 = new DownloadInfo2();
    /**
     * Assigned only on the torrent path from the info-hash lookup; when non-null, onPostExecute
     * starts a merge instead of a new download.
     */
    public DownloadInfo execTask;
    /**
     * Trimmed text of mEditText3, captured only when the task needs an m3u8 key; when non-empty,
     * doInBackground writes it as the key into every thread record.
     */
    public String customName;
    /**
     * Trimmed text of mEditText4, written as the IV alongside customName and never on its own.
     */
    public String customPath;

    /** The stored download this one was found to match (the merge task). */
    public DownloadInfo getTask()
    {
        // Null unless the torrent lookup found a stored match.
        return execTask;
    }

    /** What fillSource found under this file name (the move task). */
    public DownloadInfo2 getFolderInfo()
    {
        return task2;
    }

    /**
     * Static form of getFolderInfo, returning the same task2 object.
     */
    public static DownloadInfo2 getDownloadTaskInfo(DownloadClickPrepareTask prepareTask)
    {
        return prepareTask.task2;
    }

    /**
     * Bound to the negative button of the exists dialog, so cancelling returns focus to the name
     * field; which is ignored.
     */
    public static void dismissAndFocusName(FileNameView fileNameView, MaterialDialog source, Sentiment which)
    {
        source.dismiss();
        fileNameView.requestFocusName();
    }

    public static DownloadInfo getExistingInfo(DownloadClickPrepareTask prepareTask)
    {
        return prepareTask.execTask;
    }

    /**
     * dialog2 here is the progress dialog, handed on to UrlMergeTask.
     */
    private void startUrlMerge(DownloadInfo task, List<ThreadInfo> threadInfoList, MaterialDialog dialog2)
    {
        new UrlMergeTask(this, clickListener.mainActivity, task, threadInfoList, dialog2)
            .execute();
    }

    @Override
    public void onError(Throwable error)
    {
        // After super, the status text is chosen by matching the message case-insensitively in
        // this order: permission denied, three spellings of read-only file system, the exception
        // type, then the raw message; a null or empty message gets the generic text.
        super.onError(error);
        if (!AppUtils.isNullOrEmpty(error.getMessage()))
        {
            // doInBackground throws a plain Exception with exactly this text when the folder is
            // not writable, so that case lands here.
            if (error.getMessage().toLowerCase().contains("permission denied"))
            {
                mTextView.setText(clickListener.mainActivity.getString(R.string.status) + ": " + clickListener.mainActivity.getString(R.string.err_missing_storage_permission) + " (" + clickListener.mainActivity.getString(R.string.tap_give_permission) + ")");
                // Only this branch sets a numeric tag; every other branch sets an empty string, so
                // a reader of the tag can tell the permission case apart.
                mTextView.setTag(119);
                mTextView.setVisibility(View.VISIBLE);
            }
            else if (error.getMessage().toLowerCase().contains("read-only file system") || error.getMessage().toLowerCase().contains("read only file system") || error.getMessage().toLowerCase().contains("readonly file system"))
            {
                // Checked before the type test, so a FileNotFoundException whose message names a
                // read-only file system shows this text instead.
                mTextView.setText(clickListener.mainActivity.getString(R.string.status) + ": " + clickListener.mainActivity.getString(R.string.err_read_only_file_system));
                mTextView.setTag("");
                mTextView.setVisibility(View.VISIBLE);
            }
            else if (error instanceof FileNotFoundException)
            {
                // Reached by the missing-folder exception from doInBackground when its message
                // holds none of the phrases above.
                mTextView.setText(clickListener.mainActivity.getString(R.string.status) + ": " + clickListener.mainActivity.getString(R.string.err_location_not_found));
                mTextView.setTag("");
                mTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                // Any other message is shown as it stands after the status label.
                mTextView.setText(clickListener.mainActivity.getString(R.string.status) + ": " + error.getMessage());
                mTextView.setTag("");
                mTextView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mTextView.setText(clickListener.mainActivity.getString(R.string.status) + ": " + clickListener.mainActivity.getString(R.string.some_error_occurred));
            mTextView.setTag("");
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPreExecute()
    {
        // Everything later reads the form only through task and the two custom fields set here.
        super.onPreExecute();
        task.setDirectory(filePath);
        // The spinner tag becomes the category, falling back to 7 when toIntOrDefault cannot
        // convert it.
        task.setCategory(AppUtils.toIntOrDefault(mSpinner.getTag(), 7));
        // fileName holds the url constructor argument.
        task.setUrl(fileName);
        task.setFileName(AppUtils.sanitizeName(mFileView.getFileNameWithExtension()));
        task.setWifiOnly(mCheckBox1.isChecked());
        task.setRetryEnabled(mCheckBox2.isChecked());
        task.setAdvanceDownloadMethod(mCheckBox3.isChecked());
        // A hidden box counts as unchecked here even if it is ticked.
        task.setMoveFile(mCheckBox4.isCheckedAndVisible());
        task.setProxy(mCheckBox5.isChecked());
        // Progress is zero-based, so progress 0 gives one thread and progress 7 gives eight.
        task.setThreadCount(mSeekBar1.getProgress() + 1, true);
        // The flag is false for this download limit and true for the upload limit below.
        task.setDownloadSpeedLimit(AppUtils.indexToBufferSize(mSeekBar2.getProgress(), false));
        task.setCredentials(mEditText1.getText().toString().trim(), mEditText2.getText().toString().trim());
        // Upload limit and sequential mode apply only to torrents with storage ready;
        // isStorageReady is asked again in doInBackground and onPostExecute, each time separately.
        if (task.isTorrent() && AppUtils.isStorageReady())
        {
            task.setUploadSpeedLimit(AppUtils.indexToBufferSize(mSeekBar3.getProgress(), true));
            task.getTorrent().setSequential(mCheckBox6.isChecked());
        }
        // Otherwise customName and customPath stay null, which keeps doInBackground from touching
        // the thread records.
        if (task.isM3u8KeyReq())
        {
            customName = mEditText3.getText().toString().trim();
            customPath = mEditText4.getText().toString().trim();
        }
    }

    /**
     * Handles the "exists" dialog. The values from dialog2.getSelectedIndex() are compared against positions
     * in dialogItems: 0 applies via callback, 1 and 2 add the download, 3 schedules, and anything
     * else dismisses both dialogs.
     */
    public final void handleDialogResult(Callback2 callback, DownloadInfo task, boolean forceNew, CheckBox mergeCheckBox, AtomicBoolean overrideAfterDone, CheckBox mCheckBox8, List<ThreadInfo> threadInfoList, MaterialDialog parentDialog, String[] dialogItems, MaterialDialog dialog2, Sentiment which)
    {
        if (dialog2.getSelectedIndex() == 0)
        {
            callback.run(dialog2);
        }
        else if (dialog2.getSelectedIndex() == 1 || dialog2.getSelectedIndex() == 2)
        {
            // forceNew reaches AddDownloadTask as autoStart, and dialog2 goes in as its
            // progressDialog, so index 2 also updates the stored path there.
            new AddDownloadTask(this, clickListener.mainActivity, task, forceNew, dialog2, mergeCheckBox, overrideAfterDone, mCheckBox8, threadInfoList, parentDialog)
                .execute();
        }
        else if ((dialogItems.length > 4) && (dialog2.getSelectedIndex() == 3))
        {
            new ScheduleDownloadTask(this, clickListener.mainActivity, task, threadInfoList, dialog2, parentDialog)
                .execute();
        }
        else
        {
            dialog2.dismiss();
            parentDialog.dismiss();
        }
    }

    public final void startApplyTask(DownloadInfo task, boolean forceNew, CheckBox mergeCheckBox, AtomicBoolean overrideAfterDone, CheckBox mCheckBox8, List<ThreadInfo> threadInfoList, MaterialDialog parentDialog, Dialog dialog2)
    {
        // dialog2 is null when onPostExecute skipped the choice dialog.
        new ApplyDownloadTask(this, clickListener.mainActivity, task, forceNew, mergeCheckBox, overrideAfterDone, mCheckBox8, threadInfoList, dialog2, parentDialog)
            .execute();
    }

    @Override
    @SneakyThrows
    public Void doInBackground() throws Exception
    {
        // Write access is checked before existence, so a folder that is both unwritable and
        // missing reports permission denied, not location not found.
        SmartFile mFolder = new SmartFile(filePath);
        mFolder.load();
        if (mFolder.canWrite())
        {
            if (mFolder.exists())
            {
                // Torrents are matched only by info hash; every other download is matched by URL
                // and by the file under its name.
                if (task.isTorrent() && AppUtils.isStorageReady())
                {
                    execTask = DownloadManager.getInstance().getDatabase().queryByInfoHash(task.getTorrent().getInfoHash());
                    if (execTask != null)
                    {
                        // The form's network, proxy, speed and sequential choices are copied onto
                        // the stored download so the merge uses them; name, thread count and
                        // credentials are not copied.
                        execTask.setWifiOnly(task.isWifiOnly());
                        execTask.setRetryEnabled(task.isRetryEnabled());
                        execTask.setMoveFile(task.isMoveFile());
                        execTask.setProxy(task.isProxy());
                        execTask.setDownloadSpeedLimit(task.getDownloadSpeedLimit());
                        execTask.setUploadSpeedLimit(task.getUploadSpeedLimit());
                        execTask.getTorrent().setSequential(task.getTorrent().isSequential());
                    }
                }
                else
                {
                    // Skipped entirely when oexisting is true.
                    alreadyInList = !oexisting && DownloadManager.getInstance().isInDatabase(task.getUrl());
                    alreadyExisting = task.fillSource(task2, task.getTotalSize());
                    // Checks the full file path, not just the folder checked above.
                    writeAccess = AppUtils.isWritable(task.getFullPath());
                }
                // Runs after either branch; customName is non-empty only if onPreExecute saw an
                // m3u8 key request.
                if (!TextUtils.isEmpty(customName))
                {
                    for (ThreadInfo s : threadInfoList)
                    {
                        // Every record gets the same key and IV; setM3u8Key returns the record so
                        // the IV call chains on it.
                        s.setM3u8Key(customName).setM3u8Iv(customPath);
                    }
                }
            }
            else throw new FileNotFoundException(clickListener.mainActivity.getString(R.string.err_location_not_found));
        }
        else throw new Exception("permission denied");
        return null;
    }

    @Override
    public void onPostExecute(Void result)
    {
        // Only the first matching case acts, in order: torrent merge, new torrent, URL already
        // listed, file already on disk, new download, same download.
        super.onPostExecute(result);
        if (execTask != null)
        {
            // Wrapped so the same start can run directly or from the dialog's positive button.
            Runnable startMerge = new Runnable()
            {
                @Override
                public void run()
                {
                    startUrlMerge(task, threadInfoList, progress);
                }
            };
            // Without a connection the user must confirm; declining dismisses the form dialog.
            if (AppUtils.getPrefs(clickListener.mainActivity.getApplicationContext()).isConnected()) startMerge.run();
            else new MaterialDialog.Builder(clickListener.mainActivity)
                .canceledOnTouchOutside(false)
                .title(clickListener.mainActivity.getString(R.string.slow_you))
                .content(clickListener.mainActivity.getString(R.string.wifi_required))
                .positiveText(clickListener.mainActivity.getString(R.string.error_positive))
                .negativeText(clickListener.mainActivity.getString(R.string.error_negative))
                .onPositive((source, which) -> startMerge.run())
                .onNegative((source, which) -> dialog.dismiss())
                .show();
        }
        else if (task.isTorrent() && AppUtils.isStorageReady())
        {
            // A torrent with no stored match, since execTask is null here.
            new StartDownloadTask(this, clickListener.mainActivity)
                .execute();
        }
        else if (alreadyInList)
        {
            // The merge flag given to the dialog is true only when both mCheckBox7 and mCheckBox9
            // are checked.
            DownloadDialogs.showExistingDownloadDialog(progress, task, threadInfoList, writeAccess, mCheckBox7.isChecked() && mCheckBox9.isChecked(), mCheckBox8.isChecked(), false);
        }
        else if (alreadyExisting)
        {
            // Sends the first choice to ApplyDownloadTask; source is the choice dialog, or null
            // when no dialog was shown.
            Callback2 handleDialog = new Callback2() {
                    @Override
                    public void run(final Object source)
                    {
                        startApplyTask(task, forceNew, mCheckBox7, overrideAfterDone, mCheckBox8, threadInfoList, dialog, (Dialog) source);
                    }
                };
            // A duplicate name needs forceNew off and task2 describing the same download by
            // directory and total size.
            boolean dupName = task2 != null && !forceNew && task2.isSameDownload(task.getDirectory(), task.getTotalSize());
            // The user is asked when the name is a duplicate or the network is not allowed;
            // otherwise the apply path runs at once with no dialog.
            if (dupName || !AppUtils.getPrefs(clickListener.mainActivity.getApplicationContext()).isNetworkAllowed())
            {
                // Only the duplicate-name list has a schedule entry at index 3; in the four-item
                // list index 3 is cancel, which handleDialogResult dismisses because of its length
                // check.
                String[] items = dupName ? new String[]{
                    clickListener.mainActivity.getString(R.string.add_only),
                    clickListener.mainActivity.getString(R.string.start_manually),
                    clickListener.mainActivity.getString(R.string.start_now),
                    clickListener.mainActivity.getString(R.string.schedule_now),
                    clickListener.mainActivity.getString(R.string.cancel)
                } : new String[] {
                    clickListener.mainActivity.getString(R.string.add_only),
                    clickListener.mainActivity.getString(R.string.start_manually),
                    clickListener.mainActivity.getString(R.string.start_now),
                    clickListener.mainActivity.getString(R.string.cancel)
                };
                // The first item is preselected and the selection listener returns false;
                // handleDialogResult later reads the chosen index from the dialog itself.
                new MaterialDialog.Builder(clickListener.mainActivity)
                    .cancelable(false)
                    .title(clickListener.mainActivity.getString(R.string.exists_warning))
                    .content(TextUtils.concat(clickListener.mainActivity.getString(R.string.select_opt), ": ", AppUtils.normalizePath(task2.getDirectory())))
                    .items(items)
                    .itemsCallbackSingleChoice(0, (source, view, index, text) -> false)
                    .positiveText(clickListener.mainActivity.getString(2131951685))
                    .negativeText(clickListener.mainActivity.getString(2131951687))
                    .onNegative((source, which) -> DownloadClickPrepareTask.dismissAndFocusName(mFileView, source, which))
                    .onPositive((source, which) -> handleDialogResult(handleDialog, task, forceNew, mCheckBox7, overrideAfterDone, mCheckBox8, threadInfoList, dialog, items, source, which)).show();
            }
            else handleDialog.run(null);
        }
        else if (forceNew || task2 == null || !task2.isSameDownload(task.getDirectory(), task.getTotalSize()))
        {
            // Reached when the download is new to this folder: forceNew is set, task2 is null, or
            // the directory or size differs.
            new DownloadStartTask(this, clickListener.mainActivity)
                .execute();
        }
        else
        {
            // Same download already present with no duplicate-name case above, so only add later,
            // schedule or cancel are offered, handled by DialogItemLongClickListener and
            // DialogClickListener.
            String[] items = new String[] {
                clickListener.mainActivity.getString(R.string.add_later),
                clickListener.mainActivity.getString(R.string.schedule_now),
                clickListener.mainActivity.getString(R.string.cancel)
            };
            new MaterialDialog.Builder(clickListener.mainActivity)
                .cancelable(false)
                .title(clickListener.mainActivity.getString(R.string.exists_warning))
                .content(TextUtils.concat(clickListener.mainActivity.getString(R.string.select_opt), ": ", AppUtils.normalizePath(task2.getDirectory())))
                .items(items)
                .itemsCallbackSingleChoice(0, new DialogItemLongClickListener(this)).positiveText(clickListener.mainActivity.getString(2131951685))
                .onPositive(new DialogClickListener(this)).show();
        }
    }

/**
 * Saves the download as a fresh entry under a new file name, then closes both dialogs.
 */
public static class AddDownloadTask extends ProgressTask<Void>
{
    public final DownloadInfo info;
    public final boolean autoStart;
    /**
     * The choice dialog from handleDialogResult; its selected index is read again in
     * doInBackground.
     */
    public final MaterialDialog progressDialog;
    /**
     * Despite the names, handleDialogResult passes mCheckBox7, overrideAfterDone and mCheckBox8
     * into these three, the same credential inputs StartDownloadTask reads.
     */
    public final CheckBox scheduleBox;
    public final AtomicBoolean scheduleFlag;
    public final CheckBox repeatBox;
    /**
     * The prepare task's thread records, saved together with info.
     */
    public final List urls;
    /**
     * The form dialog, passed as parentDialog.
     */
    public final MaterialDialog optionsDialog;
    public final DownloadClickPrepareTask prepareTask;
    
    public AddDownloadTask(DownloadClickPrepareTask prepareTask, Activity a,
	    DownloadInfo info, boolean autoStart,
	    MaterialDialog progress,
	    CheckBox scheduleBox, AtomicBoolean scheduleFlag,
	    CheckBox repeatBox, List urls,
	    MaterialDialog optionsDialog)
    {
	super(a);
	this.prepareTask = prepareTask;
	this.info = info;
	this.autoStart = autoStart;
	this.progressDialog = progress;
	this.scheduleBox = scheduleBox;
	this.scheduleFlag = scheduleFlag;
	this.repeatBox = repeatBox;
	this.urls = urls;
	this.optionsDialog = optionsDialog;
    }
    
    @Override
    public Void doInBackground()
    {
	// Unlike ApplyDownloadTask, no config is built here; the file only gets a name of its own.
	info.resetProgress(false, autoStart);
	// The name from getFileName replaces the one set in onPreExecute before anything is saved.
	info.setFileName(AppUtils.getFileName(prepareTask.clickListener.mainActivity.getApplicationContext(), info, true));
	
	// Index 2 is start now in both item lists built in onPostExecute, so only that choice updates
	// the stored path.
	if(progressDialog.getSelectedIndex() == 2){
	    DownloadManager.getInstance().getDatabase().updateDownloadPath(info.getDirectory(),info.getFileName());
	}

	try {
	   // Errors from removing the old entry are ignored, so a missing key does not stop the save.
	   DownloadManager.getInstance().remove(info.getKey());
	} catch (Throwable error) {
	}
	
	try {
	    // Credentials are saved for the URL's domain only when both checks pass; repeatBox
	    // supplies the last flag and any exception is ignored.
	    if (scheduleBox.isChecked() && scheduleFlag.get())
	    {
		DownloadManager.getInstance()
		.getDatabase()
		.saveCredential(0, AppUtils.getDomain(info.getUrl()),
			  info.getUsername(),
			  info.getPassword(),
			  repeatBox.isChecked());
	    }
	} catch (Exception error) {
	}
	
	// Runs even when the removal or credential steps failed.
	DownloadManager.getInstance()
	.getDatabase()
	.saveInfoAndThreads(info, urls);
	
	return null;
    }
    
    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	
	// Both the choice dialog and the form dialog close after the save.
	progressDialog.dismiss();
	optionsDialog.dismiss();
    }
}

/**
 * Reached only from the schedule entry, which exists only in the duplicate-name list.
 */
public static class ScheduleDownloadTask extends ProgressTask<Void>
{
    public final DownloadInfo info;
    public final List urls;
    public final MaterialDialog progressDialog;
    public final MaterialDialog optionsDialog;
    public final DownloadClickPrepareTask prepareTask;
    
    public ScheduleDownloadTask(DownloadClickPrepareTask prepareTask, Activity a,
	    DownloadInfo info,
	    List urls, MaterialDialog progress,
	    MaterialDialog optionsDialog)
    {
	super(a);
	this.prepareTask = prepareTask;
	this.info = info;
	this.urls = urls;
	this.progressDialog = progress;
	this.optionsDialog = optionsDialog;
    }
    
    @Override
    public Void doInBackground()
    {
	
	// Moves the entry into the directory fillSource found, the same path shown in the exists
	// dialog.
	DownloadManager.getInstance()
		       .getDatabase()
		       .moveTo(prepareTask.task2.getDirectory(), info, urls);
	return null;
    }
    
    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	// Closes the choice dialog and then the form dialog.
	progressDialog.dismiss();
	optionsDialog.dismiss();
    }
}

/**
 * Save-and-close path for a torrent with no stored match; it reads everything from the prepare
 * task instead of taking its own arguments.
 */
public static class StartDownloadTask extends ProgressTask<Void>
{
    public final DownloadClickPrepareTask prepareTask;

    public StartDownloadTask(DownloadClickPrepareTask prepareTask,
	    Activity a)
    {
	super(a);
	this.prepareTask = prepareTask;

    }

    @Override
    public Void doInBackground()
    {
	try {
	    // Errors from removing the old entry are ignored so the save below still runs.
	    DownloadManager.getInstance()
	                   .remove(prepareTask.task.getKey());
	} catch (Throwable error) {
	}
	try {
	    // Credentials are saved only when mCheckBox7 is checked and overrideAfterDone holds true;
	    // mCheckBox8 supplies the last flag.
	    if (prepareTask.mCheckBox7.isChecked()
		    && prepareTask.overrideAfterDone.get()) {
		DownloadManager.getInstance()
		               .getDatabase()
		               .saveCredential(0,
			       AppUtils.getDomain(prepareTask.task.getUrl()),
			       prepareTask.task.getUsername(),
			       prepareTask.task.getPassword(),
			       prepareTask.mCheckBox8.isChecked());
	    }
	} catch (Exception error) {
	}
	// Saved with the thread records from the form, after any removal or credential failure.
	DownloadManager.getInstance()
	               .getDatabase()
	               .saveInfoAndThreads(prepareTask.task, prepareTask.threadInfoList);
	return null;
    }

    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	// Only the form dialog is dismissed here.
	prepareTask.dialog.dismiss();
    }
}
}
