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

import app.core.d04;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import me.zhanghai.android.materialprogressbar.R;

public class PrepareDownloadTask extends ProgressTask<Void>
{
	private final DownloadClickListener2 clickListener;
	
	private boolean fileExists = false;
	private boolean needsDialog = false;
	
	private boolean pathSafe = false;

	private final DownloadInfo downloadInfo;
	private DownloadInfo existingInfo;
	
	private final String folder, url;
	private String username, password;
	private final FileNameView fileNameView;
	private final CheckBox resumableBox, silentBox, overwriteBox, hiddenBox, allowMobileBox, wifiOnlyBox,
						   option1Box, option2Box, option3Box;
	private final SeekBar connectionsBar, speedBar, maxSpeedBar;
	private final MaterialEditText proxyHostText, proxyPortText, usernameText, passwordText;
	private final MaterialBetterSpinner threadSpinner;
	
	private final AtomicBoolean abortFlag;
	private final d04 primaryDialog, dialog;
	
	private final boolean skipCheck, skipConfirm;
	private final List<ThreadInfo> threadInfos;
	private final TextView errorView;
	
	private DownloadInfo2 info2 = new DownloadInfo2();
	
	public PrepareDownloadTask(DownloadClickListener2 listener, Activity activity, boolean showProgress,
				DownloadInfo downloadInfo, String folder, MaterialBetterSpinner threadSpinner, String url,
				FileNameView fileNameView, CheckBox resumableBox, CheckBox silentBox, CheckBox overwriteBox,
				CheckBox hiddenBox, CheckBox allowMobileBox, SeekBar connectionsBar, SeekBar speedBar,
				MaterialEditText proxyHostText, MaterialEditText proxyPortText, SeekBar maxSpeedBar, CheckBox wifiOnlyBox,
				MaterialEditText usernameText, MaterialEditText passwordText, boolean skipCheck, List<ThreadInfo> threadInfos,
				TextView errorView, d04 dialog, d04 primaryDialog, CheckBox option1Box,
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
	
	@Override
	public void onError(Throwable e)
	{
		super.onError(e);
		
		// Only messages that pass this check reach the toLowerCase calls below; an empty or
		// missing message gets the generic error text.
		if (AppUtils.isNullOrEmpty(e.getMessage()))
		{
			// Every branch sets the tag, so a 119 left by an earlier permission failure is cleared
			// when a different error shows.
			this.errorView.setText(clickListener.activity.getString(2131954034) +
									": " + clickListener.activity.getString(R.string.some_error_occurred));
			this.errorView.setTag("");
			this.errorView.setVisibility(View.VISIBLE);
		}
		else
		{
			// Message checks run before the type check, so a FileNotFoundException whose message
			// mentions permission or a read-only file system is reported by its message.
			if (e.getMessage().toLowerCase().contains("permission denied"))
			{
				this.errorView.setText(clickListener.activity.getString(2131954034) + ": " +
										clickListener.activity.getString(2131952462) +
										" (" + clickListener.activity.getString(R.string.tap_give_permission) + ")");
				// Tag 119 marks only the permission case; no other branch sets it.
				this.errorView.setTag(119);
				this.errorView.setVisibility(View.VISIBLE);
			}
			else if (e.getMessage().toLowerCase().contains("read-only file system") ||
						e.getMessage().toLowerCase().contains("read only file system") ||
							e.getMessage().toLowerCase().contains("readonly file system"))
			{
				this.errorView.setText(clickListener.activity.getString(2131954034) + ": " +
										clickListener.activity.getString(2131952465));
				this.errorView.setTag("");
				this.errorView.setVisibility(View.VISIBLE);
			}
			else if (e instanceof FileNotFoundException)
			{
				this.errorView.setText(clickListener.activity.getString(2131954034) + ": " +
										clickListener.activity.getString(R.string.err_location_not_found));
				this.errorView.setTag("");
				this.errorView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.errorView.setText(clickListener.activity.getString(2131954034) +
										": " + e.getMessage());
				this.errorView.setTag("");
				this.errorView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		
		// Widget values are copied into downloadInfo and the credential fields here, so
		// doInBackground works from these copies and never reads a view.
		this.downloadInfo.ۦۤۜ(this.folder);
		// A spinner tag that cannot be parsed falls back to 7.
		this.downloadInfo.ۦۧ۬(AppUtils.parseIntOr(this.threadSpinner.getTag(), 7));
		this.downloadInfo.ۦۧۡ(this.url);
		this.downloadInfo.ۦۥۢ(AppUtils.normalizeName(this.fileNameView.getFileNameWithExtension()));
		this.downloadInfo.ۦۨ۬(this.resumableBox.isChecked());
		this.downloadInfo.ۦۦۢ(this.silentBox.isChecked());
		this.downloadInfo.ۦۢۧ(this.overwriteBox.isChecked());
		this.downloadInfo.ۦۥ۬(this.hiddenBox.ۦۖۢ());
		this.downloadInfo.ۦۧۚ(this.allowMobileBox.isChecked());
		// The bar starts at 0 while the count starts at 1: progress 7 gives 8 connections.
		this.downloadInfo.ۦۨۙ(this.connectionsBar.getProgress() + 1, true);
		this.downloadInfo.ۦۤۛ(AppUtils.progressToValue(this.speedBar.getProgress(), false));
		this.downloadInfo.ۦۤۙ(this.proxyHostText.getText().toString().trim(),
									this.proxyPortText.getText().toString().trim());
		// This condition recurs in doInBackground and onPostExecute; all three must agree, or max
		// speed and Wi-Fi-only are set here but never copied to the stored record.
		if (this.downloadInfo.ۦۢۛ() && AppUtils.isPremium())
		{
			this.downloadInfo.ۦۧۤ(AppUtils.progressToValue(this.maxSpeedBar.getProgress(), true));
			this.downloadInfo.ۦۚۙ().setWifiOnly(this.wifiOnlyBox.isChecked());
		}
		// Otherwise username stays null, and doInBackground skips the per-thread credentials.
		if (this.downloadInfo.ۦ۟ۤ())
		{
			this.username = this.usernameText.getText().toString().trim();
			this.password = this.passwordText.getText().toString().trim();
		}
	}
	
	@Override
	@SneakyThrows
	public Void doInBackground() throws FileNotFoundException
	{
		// The writability check comes first, so a folder failing both checks is reported as
		// permission denied.
		SmartFile folder = new SmartFile(this.folder);
		folder.refresh();
		if (!folder.canWrite())
			throw new Exception("permission denied");
		else if (!folder.exists())
			throw new FileNotFoundException(this.clickListener.activity.getString(R.string.err_location_not_found));
		
		if (this.downloadInfo.ۦۢۛ() && AppUtils.isPremium())
		{
			this.existingInfo = DownloadManager.getInstance().getDatabase().findById(
										this.downloadInfo.ۦۚۙ().getDownloadId());
			// No stored record leaves existingInfo null, and onPostExecute then queues the
			// download instead of adding it.
			if (this.existingInfo != null)
			{
				this.existingInfo.ۦۨ۬(this.downloadInfo.ۦۡۥ());
				this.existingInfo.ۦۦۢ(this.downloadInfo.ۦ۠۠());
				this.existingInfo.ۦۥ۬(this.downloadInfo.ۦ۟ۛ());
				this.existingInfo.ۦۧۚ(this.downloadInfo.ۦ۠ۜ());
				this.existingInfo.ۦۤۛ(this.downloadInfo.ۦۗۙ());
				this.existingInfo.ۦۧۤ(this.downloadInfo.ۦۛۡ());
				this.existingInfo.ۦۚۙ().setWifiOnly(this.downloadInfo.ۦۚۙ().isWifiOnly());
			}
		}
		else
		{
			// These three flags are set only outside the branch above; there they keep their false
			// defaults. skipCheck forces fileExists false.
			this.fileExists = !this.skipCheck &&
								DownloadManager.getInstance().containsUrl(this.downloadInfo.ۦۛۢ());
			
			this.needsDialog = this.downloadInfo.ۦۖۧ(this.info2, this.downloadInfo.ۦۘ۠());
			this.pathSafe = AppUtils.isPathSafe(this.downloadInfo.ۦۘ۬());
		}
		
		// The password is applied whenever a username is present, even if it is empty.
		if (!TextUtils.isEmpty(this.username))
			for (ThreadInfo threadInfo : this.threadInfos)
				threadInfo.ۦۗۚ(this.username).ۦۗۙ(this.password);
		
		return null;
	}
	
	@Override
	public void onPostExecute(Void avoid)
	{
		super.onPostExecute(avoid);
		
		// Branch order sets priority: an existing record, then a queued download, a duplicate URL,
		// the needsDialog prompt, an existing-file prompt, and finally DeleteSingleTask.
		if (this.existingInfo != null)
		{
			final Runnable runnable = () -> {
				startAddTask(this.downloadInfo, this.threadInfos, this.dialog);
			};
			if (AppUtils.getInstance(this.clickListener.activity.getApplicationContext()).isOnline())
				runnable.run();
			else
				new d04.e(this.clickListener.activity)
					.ۦۖۧ(false)
					.ۦۙ۫(this.clickListener.activity.getString(2131954067))
					.ۦۖۘ(this.clickListener.activity.getString(2131953495))
					.ۦۘۚ(this.clickListener.activity.getString(2131951697))
					.ۦۘ۬(this.clickListener.activity.getString(2131951683))
					.ۦۘۧ((dialog, sentiment) -> runnable.run())
					.ۦۘۨ((dialog, sentiment) ->
						new StartDownloadTask(PrepareDownloadTask.this, this.clickListener.activity, this.downloadInfo,
												this.primaryDialog).execute())
					.ۦۘ۟();
		}
		else if (this.downloadInfo.ۦۢۛ() && AppUtils.isPremium())
			new QueueDownloadTask(PrepareDownloadTask.this, this.clickListener.activity).execute();
		else if (this.fileExists)
			DownloadDialogs.showDuplicateDialog(this.dialog, this.downloadInfo, this.threadInfos, this.pathSafe,
												this.option1Box.isChecked() && this.option2Box.isChecked(),
												this.option3Box.isChecked(), true);
		else if (this.needsDialog)
		{
			Callback2<Dialog> callback = (Dialog dialog) -> {
				startConfirmTask(this.downloadInfo, this.skipConfirm, this.option1Box, this.abortFlag, this.option3Box,
									this.threadInfos, this.primaryDialog, dialog);
			};
			// checkExisting is evaluated here only when needsDialog is true; the later else-if
			// runs it only when needsDialog is false.
			boolean exists = !this.skipConfirm && this.info2 != null &&
								this.info2.checkExisting(null, this.downloadInfo.ۦۘ۠());
			// With nothing existing and Wi-Fi connected no prompt appears, and ConfirmDownloadTask
			// receives a null dialog.
			if (!exists && AppUtils.getInstance(this.clickListener.activity.getApplicationContext())
																	.isWifiConnected())
				callback.run(null);
			else
			{
				// The extra entry at index 3 exists only when exists is true, giving five entries
				// instead of four; onExistingChoice relies on that length and order.
				final String[] options = (exists) ?
						new String[]{this.clickListener.activity.getString(2131951725),
										this.clickListener.activity.getString(2131953347),
										this.clickListener.activity.getString(2131953348),
										this.clickListener.activity.getString(2131954244),
										this.clickListener.activity.getString(2131951665)} :
						new String[]{this.clickListener.activity.getString(2131951725),
										this.clickListener.activity.getString(2131953347),
										this.clickListener.activity.getString(2131953348),
										this.clickListener.activity.getString(2131951665)};
				
				new d04.e(this.clickListener.activity)
									.ۦۖۤ(false)
									.ۦۙ۫(this.clickListener.activity.getString(2131952615))
									.ۦۖۘ(TextUtils.concat(this.clickListener.activity
																				.getString(2131952619), ": ",
																			AppUtils.formatSize(this.info2.getSize())))
									.ۦۗۛ(options)
									.ۦۗۚ(0, (dialog, view, which, text) -> false)
									.ۦۘۚ(this.clickListener.activity.getString(2131951685))
									.ۦۘ۬(this.clickListener.activity.getString(2131951687))
									.ۦۘۨ((dialog, sentiment) -> dismissAndFocusName(this.fileNameView, dialog, sentiment))
									.ۦۘۧ((dialog, sentiment) -> onExistingChoice(callback, this.downloadInfo,
																	this.option1Box, this.abortFlag, this.option3Box,
																	this.threadInfos, this.primaryDialog, options,
																	dialog, sentiment))
									.ۦۘ۟();
			}
		}
		else if (!this.skipConfirm && this.info2 != null &&
					this.info2.checkExisting(null, this.downloadInfo.ۦۘ۠()))
		{
			// Indices 0 and 1 of this list are acted on by onDeleteChoice; any other choice
			// dismisses both dialogs.
			final String[] options = new String[]{this.clickListener.activity.getString(2131953205),
										this.clickListener.activity.getString(2131954244),
										this.clickListener.activity.getString(2131951665)};
			
			new d04.e(this.clickListener.activity)
								.ۦۖۤ(false)
								.ۦۙ۫(this.clickListener.activity.getString(2131952615))
								.ۦۖۘ(TextUtils.concat(this.clickListener.activity.getString(2131952619), ": ",
																				AppUtils.formatSize(this.info2.getSize())))
								.ۦۗۛ(options)
								.ۦۗۚ(0, (dialog, view, which, text) -> false)
								.ۦۘۚ(this.clickListener.activity.getString(2131951685))
								.ۦۘۧ((dialog, sentiment) -> onDeleteChoice(this.downloadInfo, this.skipConfirm,
																this.option1Box, this.abortFlag, this.option3Box,
																this.threadInfos, this.primaryDialog, dialog,
																sentiment))
								.ۦۘ۟();
		}
		else
			new DeleteSingleTask(PrepareDownloadTask.this, this.clickListener.activity).execute();
	}
	
	private void startAddTask(DownloadInfo info, List<ThreadInfo> threadInfos, d04 dialog)
	{
		new AddDownloadTask(this, this.clickListener.activity, info, threadInfos, dialog).execute();
	}
	
	private void startConfirmTask(DownloadInfo info, boolean skipConfirm, CheckBox option1Box,
									AtomicBoolean abortFlag, CheckBox option3Box, List<ThreadInfo> threadInfos,
									d04 primaryDialog, Dialog dialog)
	{
		new ConfirmDownloadTask(PrepareDownloadTask.this, this.clickListener.activity,
								info, skipConfirm, option1Box, abortFlag,
								option3Box, threadInfos, dialog, primaryDialog)
																			.execute();
	}
	
	/**
	 * Choice indices follow the three-entry list built in onPostExecute: 0 deletes the task with
	 * its file, 1 removes all tasks.
	 */
	public final void onDeleteChoice(DownloadInfo downloadInfo, boolean skipConfirm, CheckBox option1Box,
								AtomicBoolean abortFlag, CheckBox option3Box, List<ThreadInfo> threadInfos,
								d04 primaryDialog, d04 dialog,
								Sentiment sentiment)
	{
		if (dialog.ۥۡ۬ۗ() == 0)
			new DeleteTaskWithFileTask(PrepareDownloadTask.this, this.clickListener.activity, downloadInfo,
										skipConfirm, option1Box, abortFlag, option3Box, threadInfos,
										dialog, primaryDialog).execute();
		else if (dialog.ۥۡ۬ۗ() == 1)
			new RemoveAllTasksTask(PrepareDownloadTask.this, this.clickListener.activity, downloadInfo, threadInfos,
									dialog, primaryDialog).execute();
		else
		{
			dialog.dismiss();
			primaryDialog.dismiss();
		}
	}
	
	/**
	 * Index 3 means the extra option only when the list has five entries; in the four-entry list
	 * index 3 is the last entry and falls through to dismissal.
	 */
	public final void onExistingChoice(Callback2 callback, DownloadInfo info, CheckBox option1Box,
									AtomicBoolean abortFlag, CheckBox option3Box, List<ThreadInfo> threadInfos,
									d04 primaryDialog, String[] options, d04 dialog,
									Sentiment sentiment)
	{
		if (dialog.ۥۡ۬ۗ() == 0)
			callback.run(dialog);
		else if (dialog.ۥۡ۬ۗ() == 1 || dialog.ۥۡ۬ۗ() == 2)
			new DeleteDownloadTask(PrepareDownloadTask.this, this.clickListener.activity, info, dialog,
									option1Box, abortFlag, option3Box, threadInfos, primaryDialog).execute();
		else if (options.length > 4 && dialog.ۥۡ۬ۗ() == 3)
			new RemoveTasksTask(PrepareDownloadTask.this, this.clickListener.activity, info, threadInfos,
								dialog, primaryDialog).execute();
		else
		{
			dialog.dismiss();
			primaryDialog.dismiss();
		}
	}
	
	/**
	 * Closes the prompt and returns focus to the file name field; the sentiment is ignored.
	 */
	private static void dismissAndFocusName(FileNameView fileNameView, d04 dialog, Sentiment sentiment)
	{
		dialog.dismiss();
		fileNameView.requestFocusName();
	}
	
	/**
	 * Null unless doInBackground found a stored record, which happens only under the premium
	 * condition.
	 */
	public static DownloadInfo getExistingInfo(PrepareDownloadTask task)
	{
		return task.existingInfo;
	}
	
	public static DownloadInfo2 getInfo2(PrepareDownloadTask task)
	{
		return task.info2;
	}
}
