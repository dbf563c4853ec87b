/*
 * Copies the user's download choices from dialog widgets onto a DownloadInfo in onPreExecute,
 * checks the target directory and looks for conflicts in doInBackground, then in onPostExecute
 * picks exactly one follow-up. The follow-ups are: merge with or resume a stored torrent, save a
 * new torrent, ask about a known URL, ask about a duplicate file, or start at once. The flags and
 * records set in doInBackground (existingInfo, askReplace, showPrompt, checkDuplicate, infoHolder)
 * are what onPostExecute branches on, so they are only meaningful after that phase. onError turns
 * a failure's message or type into text in errorView. The nested StartDownloadTask handles the
 * plain start: it saves the record with its thread infos and hands it to DownloadService.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.FileNameView;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.Callback2;
import app.core.DownloadInfo2;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import app.core.SmartFile;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.io.FileNotFoundException;
import java.util.List;

import me.zhanghai.android.materialprogressbar.R;

public class PrepareDownloadTask extends ProgressTask<Void>
{
	/**
	 * Set only on the torrent path, when the database holds a record with the same info hash;
	 * non-null makes onPostExecute take the merge/resume branch ahead of every other case.
	 */
	public DownloadInfo existingInfo;

	/**
	 * True when a file already exists at the full target path; only used as an argument to
	 * showExistingDownloadDialog.
	 */
	private boolean checkDuplicate = false;
	private CheckBox chkFour;
	private CheckBox chkOne;
	private CheckBox chkThree;
	private CheckBox chkTwo;
	private CheckBox chkFive;
	private CheckBox chkSix;

	/**
	 * Read only when the download needs an m3u8 key; otherwise keyText stays null and
	 * doInBackground skips the per-thread loop.
	 */
	private MaterialEditText keyEdit;
	private MaterialEditText valueEdit;
	private String keyText;
	private String valueText;

	/**
	 * When true, askReplace stays false, so the known-URL dialog is never offered.
	 */
	private final boolean skipCheck;

	public CheckBox chkSeven;
	public CheckBox chkEight;
	public CheckBox chkNine;

	public final DownloadInfo downloadInfo;
	/**
	 * Filled by fillSource in doInBackground; its directory is what the duplicate dialogs show as
	 * the target path.
	 */
	public DownloadInfo2 infoHolder = new DownloadInfo2();
	public final StartListener outer;
	private final MaterialEditText editOne;
	private final MaterialEditText editTwo;
	private final SeekBar hourSeek;
	private final SeekBar minuteSeek;
	/**
	 * Result of fillSource; selects the duplicate-file dialog when no earlier branch matched.
	 */
	private boolean showPrompt = false;
	private final String path;
	private final MaterialBetterSpinner fileSpinner;
	private final String fileCategory;
	public final FileNameView fileView;
	private final SeekBar sliceSeek;
	private final TextView errorView;
	private final MaterialDialog dialogOne;
	public final MaterialDialog dialogTwo;
	public final List threadInfos;

	/**
	 * True when the URL is already in the download manager and skipCheck is off.
	 */
	private boolean askReplace = false;

	/**
	 * Nothing is read from the widgets here; their values are taken in onPreExecute, so they must
	 * still hold the user's choices when the task is executed.
	 */
	public PrepareDownloadTask(StartListener outer, Activity activity, boolean progress, DownloadInfo downloadInfo, String path, MaterialBetterSpinner fileSpinner, String fileCategory, FileNameView fileView, CheckBox chkOne, CheckBox chkTwo, CheckBox chkThree, CheckBox chkFour, CheckBox chkFive, SeekBar hourSeek, SeekBar minuteSeek, MaterialEditText editOne, MaterialEditText editTwo, SeekBar sliceSeek, CheckBox chkSix, MaterialEditText keyEdit, MaterialEditText valueEdit, boolean skipCheck, List threadInfos, TextView errorView, MaterialDialog dialogOne, MaterialDialog dialogTwo, CheckBox chkSeven, CheckBox chkEight, CheckBox chkNine)
	{
		super(activity, progress);

		this.outer = outer;

		this.downloadInfo = downloadInfo;
		this.path = path;
		this.fileSpinner = fileSpinner;
		this.fileCategory = fileCategory;
		this.fileView = fileView;
		this.chkOne = chkOne;
		this.chkTwo = chkTwo;
		this.chkThree = chkThree;
		this.chkFour = chkFour;
		this.chkFive = chkFive;
		this.hourSeek = hourSeek;
		this.minuteSeek = minuteSeek;
		this.editOne = editOne;
		this.editTwo = editTwo;
		this.sliceSeek = sliceSeek;
		this.chkSix = chkSix;
		this.keyEdit = keyEdit;
		this.valueEdit = valueEdit;
		this.skipCheck = skipCheck;
		this.threadInfos = threadInfos;
		this.errorView = errorView;
		this.dialogOne = dialogOne;
		this.dialogTwo = dialogTwo;
		this.chkSeven = chkSeven;
		this.chkEight = chkEight;
		this.chkNine = chkNine;
	}

	/** The stored download this one was found to match in doInBackground (merge and resume tasks). */
	public static DownloadInfo getInfo(PrepareDownloadTask task)
	{
		return task.existingInfo;
	}

	/** What fillSource found under this file name (rename and move tasks). */
	public static DownloadInfo2 getNameInput(PrepareDownloadTask task)
	{
		return task.infoHolder;
	}

	private void mergeTags(DownloadInfo downloadInfo, List threadInfos, final MaterialDialog dialog)
	{
		// Merge runs as its own task on the downloader activity, with dialogOne passed along.
		new TagMergeTask(this, outer.downloader, downloadInfo, threadInfos, dialog).execute();
	}

	private void startDownload(DownloadInfo downloadInfo, CheckBox chkSeven, CheckBox chkEight, CheckBox chkNine, List threadInfos, MaterialDialog dialog, Dialog o1)
	{
		// o1 is the dialog handed to the Callback2; it is null when the download starts without a
		// prompt.
		new StartDownloadTask2(this, outer.downloader, downloadInfo, chkSeven, chkEight, chkNine, threadInfos, o1, dialog).execute();
	}

	@Override
	public void onError(Throwable e)
	{
		super.onError(e);

		// Checked first so the toLowerCase calls below never run on a null or empty message.
		if (AppUtils.isEmpty(e.getMessage()))
		{
			errorView.setText(outer.downloader.getString(R.string.title_error) + ": " + outer.downloader.getString(R.string.some_error_occurred));
			errorView.setTag("");
			errorView.setVisibility(View.VISIBLE);

			return;
		}

		// Matches the text doInBackground throws itself when the directory is not writable.
		if (e.getMessage().toLowerCase().contains("permission denied"))
		{
			errorView.setText(outer.downloader.getString(R.string.title_error) + ": " + outer.downloader.getString(R.string.err_permission_denied) + " (" + outer.downloader.getString(R.string.tap_give_permission) + ")");
			// The tag 119 marks only this error; every other branch resets the tag to an empty
			// string so an earlier 119 does not linger.
			errorView.setTag(119);
			errorView.setVisibility(View.VISIBLE);

			return;
		}

		if (e.getMessage().toLowerCase().contains("read-only file system") ||
			e.getMessage().toLowerCase().contains("read only file system") ||
			e.getMessage().toLowerCase().contains("readonly file system"))
		{
			errorView.setText(outer.downloader.getString(R.string.title_error) + ": " + outer.downloader.getString(R.string.err_readonly_filesystem));
			errorView.setTag("");
			errorView.setVisibility(View.VISIBLE);

			return;
		}

		// Tested after the text checks, so a FileNotFoundException whose message mentions a
		// read-only file system gets the read-only text instead.
		if (e instanceof FileNotFoundException)
		{
			errorView.setText(outer.downloader.getString(R.string.title_error) + ": " + outer.downloader.getString(R.string.err_location_not_found));
			errorView.setTag("");
			errorView.setVisibility(View.VISIBLE);

			return;
		}

		errorView.setText(outer.downloader.getString(R.string.title_error) + ": " + e.getMessage());
		errorView.setTag("");
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPreExecute()
	{
		super.onPreExecute();

		downloadInfo.setDirectory(path);
		// Falls back to category 7 when the spinner's tag cannot be read as an int.
		downloadInfo.setCategory(AppUtils.toIntOrDefault(fileSpinner.getTag(), 7));
		downloadInfo.setUrl(fileCategory);
		downloadInfo.setReferer(AppUtils.getText(outer.titleField));
		downloadInfo.setFileName(AppUtils.sanitizeFileName(this.fileView.getFileNameWithExtension()));

		downloadInfo.setWifiOnly(chkOne.isChecked());
		downloadInfo.setRetryEnabled(chkTwo.isChecked());
		downloadInfo.setAdvanceDownloadMethod(chkThree.isChecked());
		// A hidden box counts as off even if it is checked.
		downloadInfo.setMoveFile(chkFour.isCheckedAndVisible());
		downloadInfo.setProxy(chkFive.isChecked());
		// Seek progress starts at 0, so progress 0 gives one thread and progress 7 gives eight.
		downloadInfo.setThreadCount(hourSeek.getProgress() + 1, true);
		downloadInfo.setDownloadSpeedLimit(AppUtils.indexToBufferSize(minuteSeek.getProgress(), false));
		downloadInfo.setCredentials(editOne.getText().toString().trim(), editTwo.getText().toString().trim());

		// Upload limit and sequential order apply only to torrents, and only when torrents are
		// supported.
		if (downloadInfo.isTorrent() && AppUtils.isTorrentSupported())
		{
			downloadInfo.setUploadSpeedLimit(AppUtils.indexToBufferSize(sliceSeek.getProgress(), true));
			downloadInfo.getTorrent().setSequential(chkSix.isChecked());
		}

		if (downloadInfo.isM3u8KeyReq())
		{
			keyText = keyEdit.getText().toString().trim();
			valueText = valueEdit.getText().toString().trim();
		}
	}

	@Override
	public Void doInBackground() throws FileNotFoundException
	{
		SmartFile dir = new SmartFile(path);
		// The directory is created before the checks, so a missing but creatable path passes.
		dir.mkdirs();

		if (!dir.canWrite())
		{
			// sneakyThrow lets a checked Exception leave a method that declares only
			// FileNotFoundException; its text is what onError matches.
			throw sneakyThrow(new Exception("permission denied"));
		}

		if (!dir.exists())
		{
			throw new FileNotFoundException(outer.downloader.getString(R.string.err_location_not_found));
		}

		if (downloadInfo.isTorrent() && AppUtils.isTorrentSupported())
		{
			existingInfo = DownloadManager.getInstance().getDatabase().queryByInfoHash(downloadInfo.getTorrent().getInfoHash());

			if (existingInfo != null)
			{
				// Carries the user's current choices onto the stored record so a merge or resume
				// uses them.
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
			askReplace = !skipCheck && DownloadManager.getInstance().hasDownload(downloadInfo.getUrl());

			// Uses the total size as it stood after onPreExecute.
			showPrompt = downloadInfo.fillSource(infoHolder, downloadInfo.getTotalSize());

			checkDuplicate = AppUtils.fileExists(downloadInfo.getFullPath());
		}

		// Runs on both paths; each thread info gets the same key and IV text.
		if (!TextUtils.isEmpty(keyText))
		{
			// Apply the entered text pair to every thread info

			for (ThreadInfo threadInfo : (List<ThreadInfo>) threadInfos)
			{
				threadInfo.setM3u8Key(keyText).setM3u8Iv(valueText);
			}
		}

		return null;
	}

	@Override
	public void onPostExecute(Void empty)
	{
		super.onPostExecute(empty);

		// Branches are tried in order and only the first match runs.
		if (existingInfo != null)
		{
			Runnable runnable = () -> mergeTags(downloadInfo, threadInfos, dialogOne);

			// With auto-merge on, the merge starts without asking.
			if (AppUtils.getSettings(outer.downloader.getApplicationContext()).isAutoMergeEnabled())
			{
				runnable.run();
			}
			else
			{
				// Not cancelable, so the user must pick either merge or resume.
				new MaterialDialog.Builder(outer.downloader)
						.cancelable(false)
						.title(outer.downloader.getString(R.string.duplicate_download_info))
						.content(outer.downloader.getString(R.string.existing_url_from_different_category))
						.positiveText(outer.downloader.getString(R.string.merge_continue))
						.negativeText(outer.downloader.getString(R.string.resume))
						.onPositive((d, w) -> runnable.run())
						.onNegative((d, w) -> new ResumeServiceTask(this, outer.downloader, downloadInfo, dialogTwo).execute())
						.show();
			}
		}
		else if (downloadInfo.isTorrent() && AppUtils.isTorrentSupported())
		{
			new SaveInfoTask(this, outer.downloader).execute();
		}
		else if (askReplace)
		{
			// Credentials count as kept only when both chkSeven and chkEight are checked, the same
			// test StartDownloadTask uses.
			DownloadDialogs.showExistingDownloadDialog(dialogOne, downloadInfo, threadInfos, checkDuplicate, chkSeven.isChecked() && chkEight.isChecked(), chkNine.isChecked(), true);
		}
		else if (showPrompt)
		{
			final Callback2 runnable = (o) -> startDownload(downloadInfo, chkSeven, chkEight, chkNine, threadInfos, dialogTwo, (Dialog) o);
			// A matching earlier entry adds a cancel option (five choices instead of four) and
			// also blocks starting without a prompt.
			final boolean existsSameHost = infoHolder != null && infoHolder.isSameDownload(downloadInfo.getDirectory(), downloadInfo.getTotalSize());

			if (!existsSameHost && AppUtils.getSettings(outer.downloader.getApplicationContext()).startWithoutPrompt())
			{
				runnable.run(null);
			}
			else
			{
				final String[] quickActions;

				if (existsSameHost)
				{
					quickActions = new String[]{
							outer.downloader.getString(R.string.ask_every_time),
							outer.downloader.getString(R.string.skip_existing_entries),
							outer.downloader.getString(R.string.rename_existing_entries),
							outer.downloader.getString(R.string.cancel_download),
							outer.downloader.getString(R.string.start_download)
					};
				}
				else
				{
					quickActions = new String[]{
							outer.downloader.getString(R.string.ask_every_time),
							outer.downloader.getString(R.string.skip_existing_entries),
							outer.downloader.getString(R.string.rename_existing_entries),
							outer.downloader.getString(R.string.start_download)
					};
				}

				// autoDismiss is off, so the listeners decide when the dialog closes; the path
				// shown falls back to the download's own directory when infoHolder has none.
				new MaterialDialog.Builder(outer.downloader)
						.autoDismiss(false)
						.title(outer.downloader.getString(R.string.title_duplicate_file_found))
						.content(TextUtils.concat(outer.downloader.getString(R.string.target_path), ": ", AppUtils.normalizePath(TextUtils.isEmpty(infoHolder.getDirectory()) ? downloadInfo.getDirectory() : infoHolder.getDirectory())))
						.items(quickActions)
						.itemsCallbackSingleChoice(0, new LongClickNoOpListener(this))
						.positiveText(outer.downloader.getString(R.string.title_select_one_action))
						.negativeText(outer.downloader.getString(R.string.title_set_as_default))
						.onNegative(new FocusNameListener(this))
						.onPositive(new DialogChoiceListener(this, runnable, quickActions))
						.show();
			}
		}
		else if (infoHolder != null && infoHolder.isSameDownload(downloadInfo.getDirectory(), downloadInfo.getTotalSize()))
		{
			final String[] quickActions = new String[]{
					outer.downloader.getString(R.string.stop_continue),
					outer.downloader.getString(R.string.cancel_download),
					outer.downloader.getString(R.string.start_download)
			};

			new MaterialDialog.Builder(outer.downloader)
					.autoDismiss(false)
					.title(outer.downloader.getString(R.string.title_duplicate_file_found))
					.content(TextUtils.concat(outer.downloader.getString(R.string.target_path), ": ", AppUtils.normalizePath(infoHolder.getDirectory())))
					.items(quickActions)
					.itemsCallbackSingleChoice(0, new LongClickCancelListener(this))
					.positiveText(outer.downloader.getString(R.string.title_select_one_action))
					.onPositive(new DialogActionListener(this))
					.show();
		}
		else
		{
			// No conflict found, so the download is saved and started directly.
			new StartDownloadTask(this, outer.downloader).execute();
		}
	}

	// Lets a checked exception pass through a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Erasure turns the cast into no check, so the throwable is thrown unchanged; the
		// RuntimeException return type is never produced and only lets callers write throw
		// sneakyThrow(...).
		throw (T) thrown;
	}

/**
 * Task to save download info into db
 */
public static class StartDownloadTask extends ProgressTask<Void> {
    /**
     * Replaces any entry with the same key, stores info with its thread infos, then starts the service.
     */
    public final PrepareDownloadTask prepareTask;

    public StartDownloadTask(PrepareDownloadTask prepareTask, Activity context) {
        super(context);
        this.prepareTask = prepareTask;
    }

    @Override
    public Void doInBackground() {


        try {
            // Errors are swallowed so a missing or failing old entry does not stop the new one
            // from being saved.
            DownloadManager.getInstance().removeDownload(prepareTask.downloadInfo.getKey());
        } catch (Throwable e) {
        }

        // The file name is made unique before addDownload so the stored record carries it.
        prepareTask.downloadInfo.setFileName(AppUtils.getFileName(prepareTask.outer.downloader.getApplicationContext(), prepareTask.downloadInfo, false));

        try {
            // The credential is stored under the URL's domain, with chkNine passed as a flag;
            // failures are ignored so the download still starts.
            if (prepareTask.chkSeven.isChecked() && prepareTask.chkEight.isChecked()) {
                DownloadManager.getInstance().getDatabase().saveCredential(0L, AppUtils.getDomain(prepareTask.downloadInfo.getUrl()), prepareTask.downloadInfo.getUsername(), prepareTask.downloadInfo.getPassword(), prepareTask.chkNine.isChecked());
            }
        } catch (Exception er) {
        }

        // The record and its thread infos are written before the service is asked to download it.
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(prepareTask.downloadInfo, prepareTask.threadInfos);
        DownloadService.download(prepareTask.outer.downloader.getApplicationContext(), prepareTask.downloadInfo, false);
        return null;


    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The start toast is skipped when the app is set to silent.
        if (!core.AppUtils.getPrefs(prepareTask.outer.downloader.getApplicationContext()).isSilent()) {

            core.AppUtils.toast(prepareTask.outer.downloader.getApplicationContext(),
                    prepareTask.outer.downloader.getString(R.string.download_has_been_started,
                            prepareTask.downloadInfo.getFileName()));
        }
        // dialogTwo is closed only once the start path has finished.
        prepareTask.dialogTwo.dismiss();
    }
}
}
