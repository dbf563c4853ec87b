/*
 * Prepares a download set up in the add-download dialog and decides how it starts. onPreExecute
 * copies the dialog's controls into downloadInfo on the UI thread. doInBackground checks the
 * target folder and looks for a stored match, by torrent info hash or by URL and info2.
 * onPostExecute then takes one path: merge into the match, queue, show a conflict or choice
 * dialog, or start at once. The nested tasks carry out those paths and read the stored match back
 * through getDownloadInfo, while onError shows failures in errorView.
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

import app.core.AppUtils;
import app.core.Callback2;
import app.core.DownloadInfo2;
import app.core.DownloadManager;
import app.core.ProgressTask;
import app.core.Sentiment;
import app.core.SmartFile;

import app.core.MaterialDialog;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import me.zhanghai.android.materialprogressbar.R;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import app.core.BackgroundTask;

public class DownloadClick2PrepareTask extends ProgressTask<Void>
{
	/**
	 * Owner of mainActivity, through which every string, dialog and application context here and
	 * in the nested tasks is looked up.
	 */
	final DownloadClickListener2 clickListener;
	
	/**
	 * Set only on the non-torrent path, and only when skipCheck is off and the download manager
	 * already holds this URL; it sends onPostExecute to the existing-download dialog.
	 */
	private boolean fileExists = false;
	/**
	 * The result of fillSource filling info2; when true, onPostExecute offers the source choice
	 * dialog instead of the later branches.
	 */
	private boolean needsDialog = false;
	
	/**
	 * True when a file already exists at the download's full path; it is passed on to
	 * showExistingDownloadDialog.
	 */
	private boolean pathSafe = false;

	/**
	 * The download being prepared; onPreExecute overwrites its folder, URL, name and options from
	 * the controls each time the task runs.
	 */
	final DownloadInfo downloadInfo;
	/**
	 * The stored torrent with the same info hash. It is found only for a premium torrent and is
	 * null otherwise, and onPostExecute tests it before every other branch.
	 */
	private DownloadInfo existingInfo;
	
	private final String folder, url;
	/**
	 * Read only when the download needs an M3U8 key; they are then written as key and IV into each
	 * thread record, not used as login fields.
	 */
	private String username, password;
	private final FileNameView fileNameView;
	final CheckBox resumableBox, silentBox, overwriteBox, hiddenBox, allowMobileBox, wifiOnlyBox,
						   option1Box, option2Box, option3Box;
	private final SeekBar connectionsBar, speedBar, maxSpeedBar;
	private final MaterialEditText proxyHostText, proxyPortText, usernameText, passwordText;
	private final MaterialBetterSpinner threadSpinner;
	
	/**
	 * Shared flag that ConfirmDownloadTask and DeleteDownloadTask read together with option1Box to
	 * decide whether the extra database record is added.
	 */
	final AtomicBoolean abortFlag;
	/**
	 * primaryDialog is the add-download dialog; dialog is the one handed to the merge and
	 * existing-download paths. Each path closes what it was given when it ends.
	 */
	final MaterialDialog primaryDialog, dialog;
	
	/**
	 * skipCheck suppresses the URL lookup in doInBackground. skipConfirm forces the info2
	 * same-download test false in both choice branches and is passed to resetProgress.
	 */
	private final boolean skipCheck, skipConfirm;
	/**
	 * Thread records saved with the download; doInBackground may stamp the M3U8 key and IV onto
	 * each one.
	 */
	final List<ThreadInfo> threadInfos;
	/**
	 * Shown by onError with the failure text. Its tag is set to 119 for the permission case and to
	 * an empty string in every other case.
	 */
	private final TextView errorView;
	
	/**
	 * Starts non-null, is filled by fillSource in doInBackground, and is then read for its size
	 * and its same-download test.
	 */
	private DownloadInfo2 info2 = new DownloadInfo2();
	
	/** The stored download this one was found to match (the merge task). */
	public static DownloadInfo getDownloadInfo(DownloadClick2PrepareTask task) {
		return task.existingInfo;
	}

	/**
	 * Only stores references; no control is read until onPreExecute.
	 */
	public DownloadClick2PrepareTask(DownloadClickListener2 listener, Activity activity, boolean showProgress,
				DownloadInfo downloadInfo, String folder, MaterialBetterSpinner threadSpinner, String url,
				FileNameView fileNameView, CheckBox resumableBox, CheckBox silentBox, CheckBox overwriteBox,
				CheckBox hiddenBox, CheckBox allowMobileBox, SeekBar connectionsBar, SeekBar speedBar,
				MaterialEditText proxyHostText, MaterialEditText proxyPortText, SeekBar maxSpeedBar, CheckBox wifiOnlyBox,
				MaterialEditText usernameText, MaterialEditText passwordText, boolean skipCheck, List<ThreadInfo> threadInfos,
				TextView errorView, MaterialDialog dialog, MaterialDialog primaryDialog, CheckBox option1Box,
				AtomicBoolean abortFlag, CheckBox option3Box, CheckBox option2Box, boolean skipConfirm)
	{
		super(activity, showProgress);
		this.clickListener = listener;
		
		this.downloadInfo = downloadInfo;
		this.folder = folder;
		this.threadSpinner = threadSpinner;
		this.url = url;
		this.fileNameView = fileNameView;
		this.resumableBox = resumableBox;
		this.silentBox = silentBox;
		this.overwriteBox = overwriteBox;
		this.hiddenBox = hiddenBox;
		this.allowMobileBox = allowMobileBox;
		this.connectionsBar = connectionsBar;
		this.speedBar = speedBar;
		this.proxyHostText = proxyHostText;
		this.proxyPortText = proxyPortText;
		this.maxSpeedBar = maxSpeedBar;
		this.wifiOnlyBox = wifiOnlyBox;
		this.usernameText = usernameText;
		this.passwordText = passwordText;
		this.skipCheck = skipCheck;
		this.threadInfos = threadInfos;
		this.errorView = errorView;
		this.dialog = dialog;
		this.primaryDialog = primaryDialog;
		this.option1Box = option1Box;
		this.abortFlag = abortFlag;
		this.option3Box = option3Box;
		this.option2Box = option2Box;
		this.skipConfirm = skipConfirm;
	}
	
	/**
	 * Builds errorView's text as the error label, a colon and a reason taken from the message,
	 * matched case-insensitively. A missing message gives a generic text, and "permission denied"
	 * adds a tap hint. Any of three read-only file system spellings, or a FileNotFoundException,
	 * get fixed texts; anything else shows the raw message.
	 */
	@Override
	public void onError(Throwable e)
	{
		super.onError(e);
		
		// Checked first so the toLowerCase calls below never run on a null message.
		if (AppUtils.isNullOrEmpty(e.getMessage()))
		{
			this.errorView.setText(clickListener.mainActivity.getString(2131954034) +
									": " + clickListener.mainActivity.getString(R.string.some_error_occurred));
			this.errorView.setTag("");
			this.errorView.setVisibility(View.VISIBLE);
		}
		else
		{
			if (e.getMessage().toLowerCase().contains("permission denied"))
			{
				this.errorView.setText(clickListener.mainActivity.getString(2131954034) + ": " +
										clickListener.mainActivity.getString(2131952462) +
										" (" + clickListener.mainActivity.getString(R.string.tap_give_permission) + ")");
				// The only branch that tags the view with 119 instead of an empty string, so code
				// reading the tag can single out this case.
				this.errorView.setTag(119);
				this.errorView.setVisibility(View.VISIBLE);
			}
			else if (e.getMessage().toLowerCase().contains("read-only file system") ||
						e.getMessage().toLowerCase().contains("read only file system") ||
							e.getMessage().toLowerCase().contains("readonly file system"))
			{
				this.errorView.setText(clickListener.mainActivity.getString(2131954034) + ": " +
										clickListener.mainActivity.getString(2131952465));
				this.errorView.setTag("");
				this.errorView.setVisibility(View.VISIBLE);
			}
			else if (e instanceof FileNotFoundException)
			{
				this.errorView.setText(clickListener.mainActivity.getString(2131954034) + ": " +
										clickListener.mainActivity.getString(R.string.err_location_not_found));
				this.errorView.setTag("");
				this.errorView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.errorView.setText(clickListener.mainActivity.getString(2131954034) +
										": " + e.getMessage());
				this.errorView.setTag("");
				this.errorView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Runs on the UI thread, so every control is read here and copied into downloadInfo; the
	 * background step then works only on the copied values.
	 */
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		
		this.downloadInfo.setDirectory(this.folder);
		// The spinner's tag becomes the category through toIntOrDefault, with 7 as the default
		// value.
		this.downloadInfo.setCategory(AppUtils.toIntOrDefault(this.threadSpinner.getTag(), 7));
		this.downloadInfo.setUrl(this.url);
		this.downloadInfo.setFileName(AppUtils.normalizeName(this.fileNameView.getFileNameWithExtension()));
		this.downloadInfo.setWifiOnly(this.resumableBox.isChecked());
		this.downloadInfo.setRetryEnabled(this.silentBox.isChecked());
		this.downloadInfo.setAdvanceDownloadMethod(this.overwriteBox.isChecked());
		this.downloadInfo.setMoveFile(this.hiddenBox.isCheckedAndVisible());
		this.downloadInfo.setProxy(this.allowMobileBox.isChecked());
		// The bar is zero-based, so progress 0 stores one connection and progress 7 stores eight.
		this.downloadInfo.setThreadCount(this.connectionsBar.getProgress() + 1, true);
		// The bar position is an index that indexToBufferSize turns into a limit; false here and
		// true for the upload limit below select the two kinds.
		this.downloadInfo.setDownloadSpeedLimit(AppUtils.indexToBufferSize(this.speedBar.getProgress(), false));
		this.downloadInfo.setCredentials(this.proxyHostText.getText().toString().trim(),
									this.proxyPortText.getText().toString().trim());
		// Upload limit and sequential mode are set only for a premium torrent, the same test that
		// later selects the torrent path.
		if (this.downloadInfo.isTorrent() && AppUtils.isPremium())
		{
			this.downloadInfo.setUploadSpeedLimit(AppUtils.indexToBufferSize(this.maxSpeedBar.getProgress(), true));
			this.downloadInfo.getTorrent().setSequential(this.wifiOnlyBox.isChecked());
		}
		// username and password stay null unless the download needs an M3U8 key, and
		// doInBackground relies on that to skip stamping the key.
		if (this.downloadInfo.isM3u8KeyReq())
		{
			this.username = this.usernameText.getText().toString().trim();
			this.password = this.passwordText.getText().toString().trim();
		}
	}
	
	/**
	 * Checks the folder, then fills the state that onPostExecute branches on: existingInfo for a
	 * premium torrent, or fileExists, needsDialog, pathSafe and info2 otherwise.
	 */
	@Override
	@SneakyThrows
	public Void doInBackground() throws Exception
	{
		SmartFile folder = new SmartFile(this.folder);
		folder.refresh();
		// Write access is tested before existence. The "permission denied" text is what onError
		// matches to show the permission message with its tag.
		if (!folder.canWrite())
			throw new Exception("permission denied");
		else if (!folder.exists())
			throw new FileNotFoundException(this.clickListener.mainActivity.getString(R.string.err_location_not_found));
		
		// Matching by info hash lets the same torrent, added again, be merged into the stored one
		// instead of becoming a second download.
		if (this.downloadInfo.isTorrent() && AppUtils.isPremium())
		{
			this.existingInfo = DownloadManager.getInstance().getDatabase().queryByInfoHash(
										this.downloadInfo.getTorrent().getInfoHash());
			if (this.existingInfo != null)
			{
				// Only the options the user just set are copied onto the stored download; nothing
				// else of it changes here.
				this.existingInfo.setWifiOnly(this.downloadInfo.isWifiOnly());
				this.existingInfo.setRetryEnabled(this.downloadInfo.isRetryEnabled());
				this.existingInfo.setMoveFile(this.downloadInfo.isMoveFile());
				this.existingInfo.setProxy(this.downloadInfo.isProxy());
				this.existingInfo.setDownloadSpeedLimit(this.downloadInfo.getDownloadSpeedLimit());
				this.existingInfo.setUploadSpeedLimit(this.downloadInfo.getUploadSpeedLimit());
				this.existingInfo.getTorrent().setSequential(this.downloadInfo.getTorrent().isSequential());
			}
		}
		else
		{
			// When skipCheck is set the lookup is not made, so fileExists stays false.
			this.fileExists = !this.skipCheck &&
								DownloadManager.getInstance().containsUrl(this.downloadInfo.getUrl());
			
			// fillSource writes into info2, which onPostExecute later reads for its size and its
			// same-download test.
			this.needsDialog = this.downloadInfo.fillSource(this.info2, this.downloadInfo.getTotalSize());
			this.pathSafe = AppUtils.fileExists(this.downloadInfo.getFullPath());
		}
		
		// username is empty unless onPreExecute read the key fields, so ordinary downloads leave
		// the thread records as they were.
		if (!TextUtils.isEmpty(this.username))
			for (ThreadInfo threadInfo : this.threadInfos)
				threadInfo.setM3u8Key(this.username).setM3u8Iv(this.password);
		
		return null;
	}
	
	/**
	 * Takes the first branch that applies, in this order: merge into existingInfo, queue a premium
	 * torrent, show the existing-URL dialog, show the source choice, show the delete choice, or
	 * start through DeleteSingleTask.
	 */
	@Override
	public void onPostExecute(Void avoid)
	{
		super.onPostExecute(avoid);
		
		if (this.existingInfo != null)
		{
			// The merge is wrapped so the same step can run directly when online or from the
			// confirm dialog's positive button.
			final Runnable runnable = () -> {
				startAddTask(this.downloadInfo, this.threadInfos, this.dialog);
			};
			// When isOnline is false the user is asked first. Declining runs StartDownloadTask,
			// which starts the stored download without merging the new trackers.
			if (AppUtils.getSettings(this.clickListener.mainActivity.getApplicationContext()).isOnline())
				runnable.run();
			else
				new MaterialDialog.Builder(this.clickListener.mainActivity)
					.canceledOnTouchOutside(false)
					.title(this.clickListener.mainActivity.getString(2131954067))
					.content(this.clickListener.mainActivity.getString(2131953495))
					.positiveText(this.clickListener.mainActivity.getString(2131951697))
					.negativeText(this.clickListener.mainActivity.getString(2131951683))
					.onPositive((dialog, sentiment) -> runnable.run())
					.onNegative((dialog, sentiment) ->
						new StartDownloadTask(DownloadClick2PrepareTask.this, this.clickListener.mainActivity, this.downloadInfo,
												this.primaryDialog).execute())
					.show();
		}
		else if (this.downloadInfo.isTorrent() && AppUtils.isPremium())
			new QueueDownloadTask(DownloadClick2PrepareTask.this, this.clickListener.mainActivity).execute();
		else if (this.fileExists)
			DownloadDialogs.showExistingDownloadDialog(this.dialog, this.downloadInfo, this.threadInfos, this.pathSafe,
												this.option1Box.isChecked() && this.option2Box.isChecked(),
												this.option3Box.isChecked(), true);
		else if (this.needsDialog)
		{
			// Starts ConfirmDownloadTask. The choice dialog passes itself, while the direct call
			// below passes null, which ConfirmDownloadTask checks before dismissing.
			Callback2 callback = (Object dialog) -> {
				startConfirmTask(this.downloadInfo, this.skipConfirm, this.option1Box, this.abortFlag, this.option3Box,
									this.threadInfos, this.primaryDialog, (Dialog) dialog);
			};
			// True when info2 matches the download's folder and total size; skipConfirm forces it
			// false.
			boolean exists = !this.skipConfirm && this.info2 != null &&
								this.info2.isSameDownload(this.downloadInfo.getDirectory(), this.downloadInfo.getTotalSize());
			// With no matching download and a Wi-Fi connection, the choice is skipped and the
			// download is confirmed at once.
			if (!exists && AppUtils.getSettings(this.clickListener.mainActivity.getApplicationContext())
																	.isWifiConnected())
				callback.run(null);
			else
			{
				// The matching case gets a fifth option at index 3. onExistingChoice tests
				// options.length, so index 3 means that option only in the five-item list; in the
				// four-item list it is the last item and dismisses.
				final String[] options = (exists) ?
						new String[]{this.clickListener.mainActivity.getString(2131951725),
										this.clickListener.mainActivity.getString(2131953347),
										this.clickListener.mainActivity.getString(2131953348),
										this.clickListener.mainActivity.getString(2131954244),
										this.clickListener.mainActivity.getString(2131951665)} :
						new String[]{this.clickListener.mainActivity.getString(2131951725),
										this.clickListener.mainActivity.getString(2131953347),
										this.clickListener.mainActivity.getString(2131953348),
										this.clickListener.mainActivity.getString(2131951665)};
				
				// The content shows info2's size. The chosen option is read back through
				// getSelectedIndex when the positive button is pressed, and the negative button
				// returns to the file name.
				new MaterialDialog.Builder(this.clickListener.mainActivity)
									.cancelable(false)
									.title(this.clickListener.mainActivity.getString(2131952615))
									.content(TextUtils.concat(this.clickListener.mainActivity
																				.getString(2131952619), ": ",
																			AppUtils.formatSize(this.info2.getSize())))
									.items(options)
									.itemsCallbackSingleChoice(0, (dialog, view, which, text) -> false)
									.positiveText(this.clickListener.mainActivity.getString(2131951685))
									.negativeText(this.clickListener.mainActivity.getString(2131951687))
									.onNegative((dialog, sentiment) -> dismissAndFocusName(this.fileNameView, dialog, sentiment))
									.onPositive((dialog, sentiment) -> onExistingChoice(callback, this.downloadInfo,
																	this.option1Box, this.abortFlag, this.option3Box,
																	this.threadInfos, this.primaryDialog, options,
																	dialog, sentiment))
									.show();
			}
		}
		else if (!this.skipConfirm && this.info2 != null &&
					this.info2.isSameDownload(this.downloadInfo.getDirectory(), this.downloadInfo.getTotalSize()))
		{
			// The three options map to indices 0, 1 and 2 in onDeleteChoice, where 2 only closes
			// the dialogs.
			final String[] options = new String[]{this.clickListener.mainActivity.getString(2131953205),
										this.clickListener.mainActivity.getString(2131954244),
										this.clickListener.mainActivity.getString(2131951665)};
			
			new MaterialDialog.Builder(this.clickListener.mainActivity)
								.cancelable(false)
								.title(this.clickListener.mainActivity.getString(2131952615))
								.content(TextUtils.concat(this.clickListener.mainActivity.getString(2131952619), ": ",
																				AppUtils.formatSize(this.info2.getSize())))
								.items(options)
								.itemsCallbackSingleChoice(0, (dialog, view, which, text) -> false)
								.positiveText(this.clickListener.mainActivity.getString(2131951685))
								.onPositive((dialog, sentiment) -> onDeleteChoice(this.downloadInfo, this.skipConfirm,
																this.option1Box, this.abortFlag, this.option3Box,
																this.threadInfos, this.primaryDialog, dialog,
																sentiment))
								.show();
		}
		else
			new DeleteSingleTask(DownloadClick2PrepareTask.this, this.clickListener.mainActivity).execute();
	}
	
	/**
	 * AddDownloadTask reads the stored match through getDownloadInfo, so info here only supplies
	 * the trackers to merge and the key to drop.
	 */
	private void startAddTask(DownloadInfo info, List<ThreadInfo> threadInfos, MaterialDialog dialog)
	{
		new AddDownloadTask(this, this.clickListener.mainActivity, info, threadInfos, dialog).execute();
	}
	
	private void startConfirmTask(DownloadInfo info, boolean skipConfirm, CheckBox option1Box,
									AtomicBoolean abortFlag, CheckBox option3Box, List<ThreadInfo> threadInfos,
									MaterialDialog primaryDialog, Dialog dialog)
	{
		new ConfirmDownloadTask(DownloadClick2PrepareTask.this, this.clickListener.mainActivity,
								info, skipConfirm, option1Box, abortFlag,
								option3Box, threadInfos, dialog, primaryDialog)
																			.execute();
	}
	
	/**
	 * Index 0 starts DeleteTaskWithFileTask and index 1 starts RemoveAllTasksTask, each given both
	 * dialogs. Any other index closes the choice and the primary dialog without changing anything.
	 */
	public final void onDeleteChoice(DownloadInfo downloadInfo, boolean skipConfirm, CheckBox option1Box,
								AtomicBoolean abortFlag, CheckBox option3Box, List<ThreadInfo> threadInfos,
								MaterialDialog primaryDialog, MaterialDialog dialog,
								Sentiment sentiment)
	{
		if (dialog.getSelectedIndex() == 0)
			new DeleteTaskWithFileTask(DownloadClick2PrepareTask.this, this.clickListener.mainActivity, downloadInfo,
										skipConfirm, option1Box, abortFlag, option3Box, threadInfos,
										dialog, primaryDialog).execute();
		else if (dialog.getSelectedIndex() == 1)
			new RemoveAllTasksTask(DownloadClick2PrepareTask.this, this.clickListener.mainActivity, downloadInfo, threadInfos,
									dialog, primaryDialog).execute();
		else
		{
			dialog.dismiss();
			primaryDialog.dismiss();
		}
	}
	
	/**
	 * Index 0 runs the confirm callback with this dialog. Indices 1 and 2 both start
	 * DeleteDownloadTask, which reads the index itself so that only 2 updates the stored record.
	 * Index 3 starts RemoveTasksTask only in the five-option list.
	 */
	public final void onExistingChoice(Callback2 callback, DownloadInfo info, CheckBox option1Box,
									AtomicBoolean abortFlag, CheckBox option3Box, List<ThreadInfo> threadInfos,
									MaterialDialog primaryDialog, String[] options, MaterialDialog dialog,
									Sentiment sentiment)
	{
		if (dialog.getSelectedIndex() == 0)
			callback.run(dialog);
		else if (dialog.getSelectedIndex() == 1 || dialog.getSelectedIndex() == 2)
			new DeleteDownloadTask(DownloadClick2PrepareTask.this, this.clickListener.mainActivity, info, dialog,
									option1Box, abortFlag, option3Box, threadInfos, primaryDialog).execute();
		else if (options.length > 4 && dialog.getSelectedIndex() == 3)
			new RemoveTasksTask(DownloadClick2PrepareTask.this, this.clickListener.mainActivity, info, threadInfos,
								dialog, primaryDialog).execute();
		else
		{
			dialog.dismiss();
			primaryDialog.dismiss();
		}
	}
	
	/**
	 * Closes only the choice dialog, leaving the primary dialog open with focus on the name so the
	 * user can change it.
	 */
	private static void dismissAndFocusName(FileNameView fileNameView, MaterialDialog dialog, Sentiment sentiment)
	{
		dialog.dismiss();
		fileNameView.requestFocusName();
	}
	
	/**
	 * Returns the same field as getDownloadInfo; it is null unless the torrent path found a match.
	 */
	public static DownloadInfo getExistingInfo(DownloadClick2PrepareTask task)
	{
		return task.existingInfo;
	}
	
	/**
	 * Gives the nested tasks the info2 that doInBackground filled.
	 */
	public static DownloadInfo2 getInfo2(DownloadClick2PrepareTask task)
	{
		return task.info2;
	}

/**
 * Merges a re-added torrent into its stored match. The match's announce URLs are extended with the
 * new ones, the new download's URL entry is dropped, and the match is saved and started.
 */
public static class AddDownloadTask extends ProgressTask<Void> {
    public final DownloadInfo info;
    public final List list;
    public final MaterialDialog dialog;
    public final DownloadClick2PrepareTask prepareTask;

    public AddDownloadTask(DownloadClick2PrepareTask prepareTask, Activity activity, DownloadInfo info, List list, MaterialDialog dialog) {
        super(activity);
        this.prepareTask = prepareTask;
        this.info = info;
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        String[] trackers;
        boolean edited = false;
        List<String> trackerList = new ArrayList<>();
        // The list starts with the stored match's trackers, so repeats of those are skipped below.
        if (DownloadClick2PrepareTask.getDownloadInfo(prepareTask).getTorrent().getAnnounceUrls() != null) {
            Collections.addAll(trackerList, DownloadClick2PrepareTask.getDownloadInfo(prepareTask).getTorrent().getAnnounceUrls());
        }
        // Source trackers come from the torrent only for a torrent download. If that yields null
        // or an empty array, info.getFileList() is used instead.
        if (info.isTorrent()) {
            trackers = info.getTorrent().getAnnounceUrls();
        } else {
            trackers = null;
        }
        if (trackers == null || trackers.length == 0) {
            trackers = info.getFileList();
        }
        if (trackers != null) {
            for (String checker : trackers) {
                // An entry is skipped if it is blank, if it is "REMOVE" or "ADD" in any case, or if
                // it is already listed. Example: with prepared {x} and source {x, add, y}, the
                // result is {x, y}.
                if (core.AppUtils.isInvalidEntry(checker) || checker.equalsIgnoreCase("REMOVE") || checker.equalsIgnoreCase("ADD") || trackerList.contains(checker))
                    continue;
                trackerList.add(checker);
                edited = true;
            }
        }
        // The match is rewritten only when at least one tracker was added; with nothing new its
        // array stays as it was.
        if (edited)
            DownloadClick2PrepareTask.getDownloadInfo(prepareTask).getTorrent().
                    setAnnounceUrls(trackerList.toArray(new String[0]));
        // A failure to drop the URL entry is ignored, so the save and start still happen.
        try {
            DownloadManager.getInstance().removeDownloadUrl(info.getKey());
        } catch (Throwable th) {
        }
        // The stored match is saved with the prepared thread records and then started; the new
        // DownloadInfo itself is not saved here.
        DownloadManager.getInstance().getDatabase().
                saveDownload(DownloadClick2PrepareTask.getDownloadInfo(prepareTask), list);
        DownloadService.
                download(prepareTask.clickListener.mainActivity.getApplicationContext(),
                        DownloadClick2PrepareTask.getDownloadInfo(prepareTask), false);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Context c = prepareTask.clickListener.mainActivity.getApplicationContext();
        // The toast names the stored match's file, after which the dialog passed in is closed.
        core.AppUtils.toast(c, prepareTask.clickListener.mainActivity.getString(2131954090, DownloadClick2PrepareTask.getDownloadInfo(prepareTask).getFileName()));
        dialog.dismiss();
    }
}

/**
 * Saves and starts the prepared download. It first gives the download a fresh state and file name,
 * and optionally stores a record of its domain, username and password.
 */
public static class ConfirmDownloadTask extends ProgressTask<Void> {
    public final DownloadInfo info;
    /**
     * skipConfirm from the prepare task, passed to resetProgress.
     */
    public final boolean flag;
    public final CheckBox checkBox;
    /**
     * The prepare task's abortFlag; together with checkBox it gates the extra record.
     */
    public final AtomicBoolean running;
    public final CheckBox checkBox1;
    public final List list;
    public final Dialog dialog;
    public final MaterialDialog appDialog;
    public final DownloadClick2PrepareTask prepareTask;

    public ConfirmDownloadTask(DownloadClick2PrepareTask task, Activity activity, DownloadInfo info, boolean flag, CheckBox checkBox1, AtomicBoolean atomicBoolean, CheckBox checkBox11, List list, Dialog dialog, MaterialDialog dialog1) {
        super(activity);
        prepareTask = task;
        this.info = info;
        this.flag = flag;
        this.checkBox = checkBox1;
        this.running = atomicBoolean;
        this.checkBox1 = checkBox11;
        this.list = list;
        this.dialog = dialog;
        this.appDialog = dialog1;
    }

    @Override
    public Void doInBackground() {
        // The file gets a name of its own before saving, so the saved download carries it.
        info.resetProgress(false, flag).setFileName(core.AppUtils.getFileName(prepareTask.clickListener.mainActivity.getApplicationContext(),
                info, true));
        // The old URL entry for this key is dropped first; a failure there is ignored.
        try {
            DownloadManager.getInstance().removeDownloadUrl(info.getKey());
        } catch (Throwable th) {

        }
        // The extra record is added only when both the box and the flag are set, and any exception
        // while adding it is swallowed so the save still runs.
        try {
            if (checkBox.isChecked() && running.get()) {
                DownloadManager.getInstance().getDatabase().addDownload(0L,
                        core.AppUtils.getDomain(info.getUrl()), info.getUsername(),
                        info.getPassword(), checkBox1.isChecked());
            }
        } catch (Exception th) {

        }
        // The download is saved with its thread records and then handed to DownloadService, in
        // that order.
        DownloadManager.getInstance().getDatabase().saveDownload(info, list);
        DownloadService.download(prepareTask.clickListener.mainActivity.getApplicationContext(), info,
                false);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // dialog is null when the choice was skipped on Wi-Fi, so only the primary dialog is
        // closed then.
        if (dialog != null) {
            dialog.dismiss();
        }
        appDialog.dismiss();
    }
}

/**
 * Handles options 1 and 2 of the source choice. It deletes the existing file and updates the
 * stored record for option 2 only. It then drops the old download by key and saves and starts this
 * one.
 */
public static class DeleteDownloadTask extends BackgroundTask<Void> {

	public final DownloadInfo info;
	public final MaterialDialog dialog;
	/**
	 * checkBox and the flag gate the extra record; deleteFileCheck supplies that record's last
	 * argument.
	 */
	public final CheckBox checkBox, deleteFileCheck;
	public final AtomicBoolean flag;
	public final List list;
	public final MaterialDialog progressDialog;
	public final DownloadClick2PrepareTask prepareTask;

	public DeleteDownloadTask(DownloadClick2PrepareTask prepareTask, Activity activity, DownloadInfo info, MaterialDialog dialog,
			CheckBox checkBox, AtomicBoolean flag, CheckBox deleteFileCheck, List list, MaterialDialog progressDialog) {
		super((app.core.ActivityHost) activity);
		this.prepareTask = prepareTask;
		this.info = info;
		this.dialog = dialog;
		this.checkBox = checkBox;
		this.flag = flag;
		this.deleteFileCheck = deleteFileCheck;
		this.list = list;
		this.progressDialog = progressDialog;
	}

	@Override
	public Void doInBackground() {

		// The file is deleted before anything is saved, so it is already gone if a later step
		// fails.
		core.AppUtils.deleteFile(prepareTask.clickListener.mainActivity.getApplicationContext(), info, true);

		// Only option 2 updates the stored record for this folder and name.
		if (dialog.getSelectedIndex() == 2) {
			DownloadManager.getInstance().getDatabase().updateRecord(info.getDirectory(), info.getFileName());
		}

		// A failure to remove the old download is ignored, so the new one still gets saved.
		try {
			DownloadManager.getInstance().deleteDownload(info.getKey());
		} catch (Throwable e1) {

		}

		try {
			if (checkBox.isChecked() && flag.get()) {
				DownloadManager.getInstance().getDatabase().addFile(0L, AppUtils.getDomain(info.getUrl()),
						info.getUsername(), info.getPassword(), deleteFileCheck.isChecked());
			}
		} catch (Exception e) {

		}
		// Saved with its thread records before DownloadService starts it.
		DownloadManager.getInstance().getDatabase().saveTasks(info, list);
		DownloadService.download(prepareTask.clickListener.mainActivity.getApplicationContext(), info, false);

		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);

		// The choice dialog closes first, then the progress dialog passed in.
		dialog.dismiss();

		progressDialog.dismiss();
	}
}

/**
 * Starts the stored match unchanged after the user declines the merge prompt. The new download's
 * URL entry is dropped, and the match, not info, goes to DownloadService with true as its last
 * argument, where the other tasks pass false.
 */
public static class StartDownloadTask extends ProgressTask<Void> {
    public final DownloadInfo info;
    public final MaterialDialog dialog;
    public final DownloadClick2PrepareTask prepareTask;

    public StartDownloadTask(DownloadClick2PrepareTask prepareTask, Activity activity, DownloadInfo info, MaterialDialog dialog) {
        super(activity);
        this.prepareTask = prepareTask;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        try {
            DownloadManager.getInstance().removeDownloadUrl(info.getKey());
        } catch (Throwable th) {
        }
        DownloadService.download(prepareTask.
                        clickListener.mainActivity.getApplicationContext(),
                DownloadClick2PrepareTask.getDownloadInfo(prepareTask), true);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Only the dialog given to this task is closed.
        dialog.dismiss();
    }
}
}
