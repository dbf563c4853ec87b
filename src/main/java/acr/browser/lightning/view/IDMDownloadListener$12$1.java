/*
 * Checks a chosen download folder, then either starts the download or asks the user how to handle
 * an existing file. onPreExecute copies the folder, the link and a sanitized file name into the
 * enclosing object's downloadInfo. doInBackground tests the folder and records the result in two
 * flags. onPostExecute reads those flags and shows an error dialog, shows a file-exists choice
 * dialog, or starts a SaveBlobTask directly. The flags mean something only after doInBackground
 * has run, so ProgressTask must call it before onPostExecute.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.DownloadInfo2;
import app.core.ProgressTask;
import app.core.SmartFile;

import me.zhanghai.android.materialprogressbar.R;

class IDMDownloadListener$12$1 extends ProgressTask {
    final IDMDownloadListener$12 outer;
    /**
     * Target folder path; it is written into downloadInfo and also checked on disk in
     * doInBackground.
     */
    final String loc;
    /**
     * New link for the download; it always replaces the stored URL, and becomes the original URL
     * only when isSameUrl reports a difference.
     */
    final String linkStr;
    /**
     * Closed only on the direct-save path; the duplicate path dismisses its own choice dialog and
     * mainDialog instead.
     */
    final MaterialDialog dialog;

    public IDMDownloadListener$12$1(IDMDownloadListener$12 outer,Activity activity, boolean progress, String loc, String linkStr, MaterialDialog dialog) {
        super(activity, progress);
        this.outer = outer;
        this.loc = loc;
        this.linkStr = linkStr;
        this.dialog = dialog;
    }

    /**
     * Set in doInBackground and read in onPostExecute; at most one of the two flags can be true
     * because the checks form an if/else chain.
     */
    private boolean locationNotExists = false;
    private boolean locationNotWritable = false;

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // All downloadInfo fields are updated here, before fillSource and SaveBlobTask run in
        // onPostExecute, so those steps see the new folder, URL and name.
        outer.downloadInfo.setDirectory(loc);
        // On a matching URL the original URL keeps its earlier value; only a different link
        // overwrites it.
        if (!AppUtils.isSameUrl(linkStr, outer.downloadInfo.getUrl())) {
            outer.downloadInfo.setOriginalUrl(linkStr);
        }
        outer.downloadInfo.setUrl(linkStr);
        // The name is read with its extension from the name view and passed through
        // sanitizeFileName, so the stored name may differ from the text the user typed.
        outer.downloadInfo.setFileName(AppUtils.sanitizeFileName(outer.file_name_layout.getFileNameWithExtension()));
        outer.downloadInfo.setMoveFile(outer.cbDisableFileMove.isChecked());
    }

    @Override
    public Void doInBackground() throws Throwable {

        SmartFile sFile = new SmartFile(loc);
        sFile.refresh();
        // Writability is tested first, and existence is tested only for a writable location, so a
        // location that fails both checks is reported as not writable.
        if(!sFile.canWrite()) {
            locationNotWritable = true;
        }else if (!sFile.exists()) {
            locationNotExists = true;
        }

        // Returns null; the result reaches onPostExecute only through the two flags.
        return null;
    }

    @Override
    public void onPostExecute(Void arg) {
        super.onPostExecute(arg);

        // The outcomes are tried in this order: not writable, not found, then fillSource with a
        // fresh DownloadInfo2 and 0L. A true result from fillSource opens the file-exists choice;
        // otherwise the download starts at once. Neither error branch dismisses a dialog or starts
        // anything.
        if(locationNotWritable) {
            new MaterialDialog.Builder(outer.listener.mLightningView.getAppActivity())
                    .title(outer.listener.mLightningView.getAppActivity().getString(R.string.error) + "!")
                    .content(outer.listener.mLightningView.getAppActivity().getString(R.string.location_cannot_be_written))
                    .positiveText(outer.listener.mLightningView.getAppActivity().getString(R.string.action_ok))
                    .show();
        } else if (locationNotExists) {
            new MaterialDialog.Builder(outer.listener.mLightningView.getAppActivity())
                    .title(outer.listener.mLightningView.getAppActivity().getString(R.string.error) + "!")
                    .content(outer.listener.mLightningView.getAppActivity().getString(R.string.err_location_not_found))
                    .positiveText(outer.listener.mLightningView.getAppActivity().getString(R.string.action_ok))
                    .show();
        } else if (outer.downloadInfo.fillSource(new DownloadInfo2(), 0L)) {
            //duplicate
            String options[] = new String[] {
                    outer.listener.mLightningView.getAppActivity().getString(R.string.options_006d),
                    outer.listener.mLightningView.getAppActivity().getString(R.string.options_06c3),
                    outer.listener.mLightningView.getAppActivity().getString(R.string.option5_06c4),
                    outer.listener.mLightningView.getAppActivity().getString(R.string.cancel)
            };

            // Item order is the contract with the positive handler: 0 keep both, 1 overwrite, 2
            // overwrite and remove the old entry, 3 cancel. Index 0 is preselected. Keep the array
            // and the index checks in step.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(outer.listener.mLightningView.getAppActivity())
                    .title(outer.listener.mLightningView.getAppActivity().getString(R.string.file_exists))
                    .items(options)
                    .itemsCallbackSingleChoice(0, (itemDialog, view, which, text) -> false)
                    .positiveText(outer.listener.mLightningView.getAppActivity().getString(R.string.action_ok))
                    .negativeText(outer.listener.mLightningView.getAppActivity().getString(2131951687));

            // The fields are copied into locals so the lambdas below capture these exact
            // references when the dialog is built.
            FileNameView file_name_layout = outer.file_name_layout;
            // Rename closes only the choice dialog and moves focus to the name field. mainDialog
            // stays open, so the name can be edited and confirmed again.
            MaterialDialog.Builder neutralBuilder = builder.neutralText(outer.listener.mLightningView.getAppActivity().getString(R.string.action_rename)).onNeutral((neutralDialog, which) -> {
                        neutralDialog.dismiss();
                        file_name_layout.requestFocusName();
                    });
            DownloadInfo downloadInfo = outer.downloadInfo;
            MaterialDialog mainDialog = outer.mainDialog;
            // The chosen item is read through getSelectedIndex when OK is pressed; the
            // single-choice callback returns false and does no work itself.
            neutralBuilder.onPositive((choiceDialog, which) -> {
                        boolean doDismiss = false;
                        if (choiceDialog.getSelectedIndex() == 0) {
                            // Index 0 passes false to SaveBlobTask; index 1 and the direct-save
                            // path pass true.
                            outer.listener.new SaveBlobTask(downloadInfo, false).execute();
                        } else if (choiceDialog.getSelectedIndex() == 1) {
                            outer.listener.new SaveBlobTask(downloadInfo,  true).execute();
                        } else if (choiceDialog.getSelectedIndex() == 2) {
                            // Index 2 runs a separate task with this object and downloadInfo
                            // instead of SaveBlobTask.
                            new IDMDownloadListener$12$1$1(this, outer.listener.mLightningView.getAppActivity(), downloadInfo).execute();
                        } else {
                            // Any other index, including cancel, starts nothing and only marks the
                            // tab for possible closing.
                            doDismiss = true;
                        }

                        // Every OK choice closes both the choice dialog and mainDialog; only
                        // rename leaves mainDialog open.
                        choiceDialog.dismiss();

                        mainDialog.dismiss();
                        // The tab is removed here only on the cancel path, and only when
                        // close-tab-after-download is on; the three download choices leave the tab
                        // open here.
                        if (doDismiss &&
                                AppUtils.getSettings(outer.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
                            outer.listener.mLightningView.getBrowserPresenter().deleteTab(outer.listener.mLightningView);
                        }
                    })
                    .show();


        } else {
            // The folder is usable and there is no conflict: save with true, then close both the
            // passed dialog and mainDialog.
            outer.listener.new SaveBlobTask(outer.downloadInfo,true).execute();
            dialog.dismiss();
            outer.mainDialog.dismiss();

        }
    }

}
