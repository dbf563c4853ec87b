/*
 * A click handler for the add-download dialog that holds that dialog's input widgets and the
 * shared DownloadInfo. onClick reads the typed link and folder, then shows an error and stops if
 * the folder is empty, unwritable or missing. Otherwise it starts the IDMDownloadListener$11$1
 * task. That task reads this object's widgets and flags to fill in downloadInfo and to look for
 * duplicates.
 */
package acr.browser.lightning.view;

import android.text.TextUtils;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.SmartFile;
import app.core.Sentiment;

import me.zhanghai.android.materialprogressbar.R;

class IDMDownloadListener$11 implements MaterialDialog.AppDialogListener {

	final MaterialEditText link;
	final MaterialEditText location;
	final DownloadInfo downloadInfo;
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
	final IDMDownloadListener listener;
	/**
	 * When true, the task skips the check for a URL the download manager already has.
	 */
	final boolean existing;
	/**
	 * The add-download dialog itself, which the follow-up tasks and the cancel paths dismiss.
	 */
	final  MaterialDialog mainDialog;
	
	
	public IDMDownloadListener$11(IDMDownloadListener listener, MaterialEditText link, MaterialEditText location,
			DownloadInfo downloadInfo, FileNameView fileNameLayout, CheckBox wifi, CheckBox retry,
			CheckBox cbAdvanceDownload, CheckBox cbDisableFileMove, CheckBox proxy, SeekBar threadNum,
			SeekBar speed, SeekBar upSpeed, CheckBox sequential, boolean existing, MaterialDialog mainDialog) {
		this.listener = listener;
		this.link = link;
		this.location = location;
		this.downloadInfo = downloadInfo;
		this.fileNameLayout = fileNameLayout;
		this.wifi = wifi;
		this.retry = retry;
		this.cbAdvanceDownload = cbAdvanceDownload;
		this.cbDisableFileMove = cbDisableFileMove;
		this.proxy = proxy;
		this.threadNum = threadNum;
		this.speed = speed;
		this.upSpeed=upSpeed;
		this.sequential = sequential;
		this.existing=existing;
		this.mainDialog=mainDialog;
	}

	@Override
	public void onClick(@NonNull MaterialDialog dialog, @NonNull Sentiment action) {
		// Each check shows its own error dialog and returns, so the task starts only for a
		// non-empty folder that is writable and exists.
		try {
			String linkStr = AppUtils.getText(link);
			String loc = AppUtils.getText(location);
			if (TextUtils.isEmpty(loc)) {
				new MaterialDialog.Builder(listener.mLightningView.getAppActivity())
						.title(listener.mLightningView.getAppActivity().getString(R.string.title_error) + '!')
						.content(listener.mLightningView.getAppActivity().getString(R.string.err_empty_location))
						.positiveText(listener.mLightningView.getAppActivity().getString(R.string.action_ok)).show();
				return;
			}
			SmartFile f = new SmartFile(loc);
			f.refresh();
			// Writability is tested before existence, so an unwritable missing folder gets the
			// not-writable message.
			if (f.canWrite() == false) {
				new MaterialDialog.Builder(listener.mLightningView.getAppActivity())
						.title(listener.mLightningView.getAppActivity().getString(R.string.title_error) + '!')
						.content(listener.mLightningView.getAppActivity().getString(R.string.err_folder_not_writable))
						.positiveText(listener.mLightningView.getAppActivity().getString(R.string.action_ok)).show();
				return;
			}
			if (f.exists() == false) {
				new MaterialDialog.Builder(listener.mLightningView.getAppActivity())
						.title(listener.mLightningView.getAppActivity().getString(R.string.title_error) + '!')
						.content(listener.mLightningView.getAppActivity().getString(R.string.err_location_not_found))
						.positiveText(listener.mLightningView.getAppActivity().getString(R.string.action_ok)).show();
				return;
			}
			// Taken from the browser view at click time and handed to the task as the comparison
			// side of the existing-download match.
			final DownloadInfo mDownloadInfo = listener.mLightningView.getDownloadInfo();
			// The task is cancelable, and the clicked dialog goes along with it; the task later
			// passes it to the URL-exists dialog.
			new IDMDownloadListener$11$1(this, listener.mLightningView.getAppActivity(), true, loc, linkStr, dialog, mDownloadInfo).execute();
		} catch (Throwable e) {
			// Any throwable from reading the fields, checking the folder or starting the task is
			// shown to the user as an error dialog with its message.
			new MaterialDialog.Builder(listener.mLightningView.getAppActivity())
					.title(listener.mLightningView.getAppActivity().getString(R.string.title_error) + '!')
					.content(e.getMessage())
					.positiveText(listener.mLightningView.getAppActivity().getString(R.string.action_ok)).show();
		}
	}
}
