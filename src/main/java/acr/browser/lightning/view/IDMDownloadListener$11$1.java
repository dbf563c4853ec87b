/*
 * A background task started when the user confirms the add-download dialog; it fills in the shared
 * outer.downloadInfo, checks the target folder and looks for a duplicate download, then picks one
 * follow-up. onPreExecute copies the dialog's link, folder, file name, checkboxes and seek bars
 * into downloadInfo. doInBackground checks the folder, then searches either by torrent info hash
 * or by URL, existing entry and file on storage. It records its findings only in this object's
 * fields, which onPostExecute reads to show an error, show a choice dialog or start one of the
 * nested follow-up tasks.
 */
package acr.browser.lightning.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.Callback2;
import app.core.DownloadInfo2;
import app.core.DownloadManager;
import app.core.ProgressTask;
import app.core.SmartFile;

import idm.internet.download.manager.DownloadDialogs;

import me.zhanghai.android.materialprogressbar.R;

class IDMDownloadListener$11$1 extends ProgressTask {
	/**
	 * Result flags written by doInBackground and read only by onPostExecute, which tests them in a
	 * fixed order, so a folder that is both missing and unwritable is reported as not writable.
	 */
	private boolean locationNotExists = false;
	private boolean locationNotWritable = false;
	private boolean urlExists = false;
	private boolean fileExists = false;
	private boolean fileExistsInStorage = false;
	/**
	 * Passed to checkExisting, which fills it with the same-name entry when there is one;
	 * onPostExecute shows its size and compares it with mDownloadInfo through isMatch.
	 */
	DownloadInfo2 existingDownload = new DownloadInfo2();
	/**
	 * Stays null unless the torrent lookup finds a stored download with the same info hash; a
	 * non-null value sends onPostExecute to the similar-torrent prompt.
	 */
	DownloadInfo existingTorrentDownloadInfo = null;
	final String loc;
	final String linkStr;
	final MaterialDialog dialog;
	/**
	 * Download info that the browser view held when the dialog was confirmed; it is used only as
	 * the comparison side of isMatch.
	 */
	final DownloadInfo mDownloadInfo;

	final IDMDownloadListener$11 outer;
	public IDMDownloadListener$11$1(IDMDownloadListener$11 outer, Activity activity, boolean cancelable, String loc,
			String linkStr, MaterialDialog dialog, DownloadInfo mDownloadInfo) {
		super(activity, cancelable);
		this.outer=outer;
		this.loc = loc;
		this.linkStr = linkStr;
		this.dialog = dialog;
		this.mDownloadInfo = mDownloadInfo;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();

		outer.downloadInfo.setDirectory(loc);
		// The URL is replaced only when isSameUrl reports a difference, so an equivalent URL keeps
		// its stored form; the referer is always set to the typed link.
		if (!AppUtils.isSameUrl(linkStr, outer.downloadInfo.getUrl())) {
			outer.downloadInfo.setUrl(linkStr);
		}
		outer.downloadInfo.setReferer(linkStr);
		// With an editable link and a known file name, a URL that differs from the name resets the
		// total size to 0; otherwise a zero total is taken from the file size.
		if (outer.link.isEnabled() == true) {
			if (!TextUtils.isEmpty(outer.downloadInfo.getFileName())) {
				if (!AppUtils.isSameText(outer.downloadInfo.getUrl(), outer.downloadInfo.getFileName()))
					outer.downloadInfo.setTotalSize(0);
				else if (outer.downloadInfo.getTotalSize() == 0)
					outer.downloadInfo.setTotalSize(outer.downloadInfo.getFileSize());
			}
		}
		// The name is overwritten only after the size check above, so that check still compares
		// against the previous file name.
		outer.downloadInfo.setFileName(AppUtils.sanitizeFileName(outer.fileNameLayout.getFileNameWithExtension()));
		outer.downloadInfo.setWifiOnly(outer.wifi.isChecked());
		outer.downloadInfo.setRetryEnabled(outer.retry.isChecked());
		outer.downloadInfo.setAdvanceDownloadMethod(outer.cbAdvanceDownload.isChecked());
		outer.downloadInfo.setMoveFile(outer.cbDisableFileMove.isChecked());
		outer.downloadInfo.setProxy(outer.proxy.isChecked());
		// Seek bar progress is zero-based, so progress 0 gives one thread and progress 7 gives
		// eight.
		outer.downloadInfo.setThreadCount(outer.threadNum.getProgress() + 1, true);
		outer.downloadInfo.setDownloadSpeedLimit(AppUtils.indexToBufferSize(outer.speed.getProgress(), false));
		
		// Upload limit and sequential order are applied only to torrents, and only when torrent
		// support is available.
		if(outer.downloadInfo.isTorrent() && AppUtils.isTorrentSupported()){
			outer.downloadInfo.setUploadSpeedLimit(AppUtils.indexToBufferSize(outer.upSpeed.getProgress(), true));
			outer.downloadInfo.getTorrent().setSequential(outer.sequential.isChecked());
		}
	}

	@Override
	public Void doInBackground() throws Throwable {
		SmartFile f = new SmartFile(loc);
		f.refresh();
		// The folder is checked again here, after the same checks ran in onClick, and the write
		// check still comes before the existence check.
		if (f.canWrite() == false) {
			locationNotWritable = true;
			return null;
		}
		if (f.exists() == false) {
			locationNotExists = true;
			return null;
		}
		if(outer.downloadInfo.isTorrent() && AppUtils.isTorrentSupported()){
			existingTorrentDownloadInfo=
					DownloadManager.getInstance().getDatabase().queryByInfoHash(outer.downloadInfo.getTorrent().getInfoHash());
			if(existingTorrentDownloadInfo!=null){
				// The dialog's settings are copied onto the stored torrent's info object in
				// memory; nothing here writes that object back to the database.
				existingTorrentDownloadInfo.setWifiOnly(outer.downloadInfo.isWifiOnly());
				existingTorrentDownloadInfo.setRetryEnabled(outer.downloadInfo.isRetryEnabled());
				existingTorrentDownloadInfo.setMoveFile(outer.downloadInfo.isMoveFile());
				existingTorrentDownloadInfo.setProxy(outer.downloadInfo.isProxy());
				existingTorrentDownloadInfo.setDownloadSpeedLimit(outer.downloadInfo.getDownloadSpeedLimit());
				existingTorrentDownloadInfo.setUploadSpeedLimit(outer.downloadInfo.getUploadSpeedLimit());
				existingTorrentDownloadInfo.getTorrent()
					.setSequential(outer.downloadInfo.getTorrent().isSequential());
			}
		}else{
			// A download already marked existing never counts as a known URL, so editing one does
			// not trigger the URL-exists dialog.
			urlExists = !outer.existing && DownloadManager.getInstance().hasUrl(outer.downloadInfo.getUrl());
			// Fills existingDownload as a side effect, so it must run before onPostExecute reads
			// that field.
			fileExists = outer.downloadInfo.checkExisting(existingDownload, outer.downloadInfo.getTotalSize());
			fileExistsInStorage = AppUtils.existsInStorage(outer.downloadInfo.getFullPath());
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (locationNotWritable) {
			new MaterialDialog.Builder(outer.listener.mLightningView.getAppActivity())
					.title(outer.listener.mLightningView.getAppActivity().getString(R.string.title_error) + '!')
					.content(outer.listener.mLightningView.getAppActivity().getString(R.string.err_folder_not_writable))
					.positiveText(outer.listener.mLightningView.getAppActivity().getString(R.string.action_ok)).show();

		} else if (locationNotExists) {
			new MaterialDialog.Builder(outer.listener.mLightningView.getAppActivity())
					.title(outer.listener.mLightningView.getAppActivity().getString(R.string.title_error) + '!')
					.content(outer.listener.mLightningView.getAppActivity().getString(R.string.err_location_not_found))
					.positiveText(outer.listener.mLightningView.getAppActivity().getString(R.string.action_ok)).show();

		} 
		else if(existingTorrentDownloadInfo!=null){
			// One runnable is shared by the silent path and the Yes button, so both start the same
			// follow-up task with the same download info and main dialog.
			Runnable runnable=()->new IDMDownloadListener$11$1$1(this, outer.listener.mLightningView.getAppActivity(),
					outer.downloadInfo, outer.mainDialog).execute();
			if (AppUtils.getPrefs(outer.listener.mLightningView.getAppActivity()).isSilentDownload()) {
				runnable.run();
			} else {
				new MaterialDialog.Builder(outer.listener.mLightningView.getAppActivity()).autoDismiss(false)
						.title(R.string.action_torrent_info).content(R.string.downloaded_torrent_similar)
						.positiveText(R.string.yes).negativeText(R.string.no)
						.onPositive((dialog, action) -> { dialog.dismiss(); runnable.run(); })
						.onNegative((dialog, action) -> {
							dialog.dismiss();
							outer.mainDialog.dismiss();
							if (AppUtils.getPrefs(outer.listener.mLightningView.getAppActivity()).shouldCloseTab()) {
								outer.listener.mLightningView.getBrowserPresenter()
										.deleteTab(outer.listener.mLightningView);
							}
						}).show();
			}
		}
		else if (outer.downloadInfo.isTorrent() && AppUtils.isTorrentSupported()) {
			// A torrent with no stored match by info hash skips all URL and file checks and goes
			// straight to its follow-up task.
			new IDMDownloadListener$11$1$2(this, outer.listener.mLightningView.getAppActivity()).execute();
		}
		else if (urlExists) {
			// The callback passed here only handles closing the tab when the close-tab preference
			// is on.
			DownloadDialogs.showUrlExistsDialog(dialog, outer.downloadInfo, fileExistsInStorage, false, () -> {
				if (AppUtils.getPrefs(outer.listener.mLightningView.getAppActivity()).shouldCloseTab()) {
					outer.listener.mLightningView.getBrowserPresenter()
							.deleteTab(outer.listener.mLightningView);
				}
			});
		} else if (fileExists) {
			// The action takes the dialog it should work with; on the skip-prompt path below it
			// receives null.
			Callback2<Dialog> iAction = (d) -> new IDMDownloadListener$11$1$3(this,
					outer.listener.mLightningView.getAppActivity(), outer.downloadInfo, d, outer.mainDialog).execute();
			boolean isMatch = (existingDownload != null
					&& existingDownload.isMatch(mDownloadInfo, outer.downloadInfo.getTotalSize()));
			boolean skipPrompt = false;
			// Without a match and with the skip-existing preference set, the action runs at once
			// and no choice dialog appears.
			if (!isMatch && AppUtils.getPrefs(outer.listener.mLightningView.getAppActivity()).isSkipExistingPrompt()) {
				iAction.run(null);
				skipPrompt = true;
			}
			if (!skipPrompt) {
				String[] options = null;
				// A match adds a Browse option, giving five items instead of four; the array is
				// passed to the positive handler together with the action.
				if (isMatch) {
					options = new String[] { outer.listener.mLightningView.getAppActivity().getString(R.string.download_files),
							outer.listener.mLightningView.getAppActivity().getString(R.string.select_download_files),
							outer.listener.mLightningView.getAppActivity().getString(R.string.select_download_batch_files),
							outer.listener.mLightningView.getAppActivity().getString(R.string.browse),
							outer.listener.mLightningView.getAppActivity().getString(R.string.cancel) };
				} else {
					options = new String[] { outer.listener.mLightningView.getAppActivity()
							.getString(R.string.download_files),
							outer.listener.mLightningView.getAppActivity().getString(R.string.select_download_files),
							outer.listener.mLightningView.getAppActivity()
									.getString(R.string.select_download_batch_files), outer.listener.mLightningView
											.getAppActivity().getString(R.string.cancel) };

				}
				new MaterialDialog.Builder(outer.listener.mLightningView.getAppActivity()).cancelable(false)
						.title(outer.listener.mLightningView.getAppActivity().getString(R.string.title_existing_download))
						.content(TextUtils.concat(outer.listener.mLightningView.getAppActivity().getString(R.string.items_count),
								": ", AppUtils.formatSize(existingDownload.getSize())))
						.items(options).itemsCallbackSingleChoice(0, (d, v, i, t) -> {
							return false;
						}).positiveText(outer.listener.mLightningView.getAppActivity().getString(R.string.action_ok))
						.negativeText(outer.listener.mLightningView.getAppActivity().getString(R.string.action_cancel))
						.onNegative((d, action) -> {
							d.dismiss();
							// Cancel closes only this prompt and moves focus to the file name
							// field, leaving the main dialog open for a new name.
							outer.fileNameLayout.requestFocusName();
						}).onPositive(new IDMDownloadListener$11$1$4(this, iAction, options)).show();
			}
		} else if (existingDownload != null
				&& existingDownload.isMatch(mDownloadInfo, outer.downloadInfo.getTotalSize())) {
			// Three options, read back by position in the handler below: index 0, index 1, and the
			// cancel entry.
			String[] options = new String[] { outer.listener.mLightningView.getAppActivity().getString(2131953205),
					outer.listener.mLightningView.getAppActivity().getString(R.string.browse),
					outer.listener.mLightningView.getAppActivity().getString(R.string.cancel) };
			new MaterialDialog.Builder(outer.listener.mLightningView.getAppActivity()).cancelable(false)
					.title(outer.listener.mLightningView.getAppActivity().getString(R.string.title_existing_download))
					.content(TextUtils.concat(outer.listener.mLightningView.getAppActivity().getString(R.string.items_count),
							": ", AppUtils.formatSize(existingDownload.getSize())))
					.items(options).itemsCallbackSingleChoice(0, (d, v, i, t) -> {
						return false;
					}).positiveText(outer.listener.mLightningView.getAppActivity().getString(R.string.action_ok)).onPositive((d, action) -> {
						// Index 0 and index 1 each start their own follow-up task; any other index
						// closes both dialogs and may close the tab.
						if (d.getSelectedIndex() == 0) {
							new IDMDownloadListener$11$1$5(this, outer.listener.mLightningView.getAppActivity(),
									outer.downloadInfo, d, outer.mainDialog).execute();
						} else if (d.getSelectedIndex() == 1) {
							new IDMDownloadListener$11$1$6(this, outer.listener.mLightningView.getAppActivity(),
									outer.downloadInfo, d, outer.mainDialog).execute();
						} else {
							d.dismiss();
							outer.mainDialog.dismiss();
							if (AppUtils.getPrefs(outer.listener.mLightningView.getAppActivity()).shouldCloseTab()) {
								outer.listener.mLightningView.getBrowserPresenter()
										.deleteTab(outer.listener.mLightningView);
							}
						}
					}).show();
		} else {
			// No conflict was found, so the plain start task runs.
			new IDMDownloadListener$11$1$7(this, outer.listener.mLightningView.getAppActivity()).execute();
		}

	}
}
