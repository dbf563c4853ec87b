/*
 * Runs when the user confirms the rename. It closes the add form, copies the form's options,
 * normalized name and folder into the info held by the DownloadFormClickListener, and saves it
 * with OverwriteSaveTask.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.Sentiment;

public class OverwriteConfirmListener implements MaterialDialog.AppDialogListener {
    public final DownloadFormClickListener click;
    /**
     * The add form, not the confirmation dialog passed to onClick; closing it is what ends the
     * form flow.
     */
    public final MaterialDialog dialog;

    public OverwriteConfirmListener(DownloadFormClickListener click, MaterialDialog dialog) {
        this.click = click;
        this.dialog = dialog;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment sentiment) {
        this.dialog.dismiss();
        click.info.setWifiOnly(click.check1.isChecked())
                .setRetryEnabled(click.check2.isChecked())
                .setProxy(click.check3.isChecked())
                .setAdvanceDownloadMethod(click.check4.isChecked());
        click.info.setMoveFile(click.seek.isCheckedAndVisible());

        click.info.setFileName(AppUtils.normalizeName(click.editName.getText().toString().trim()));
        click.info.setDirectory(click.editPath.getText().toString().trim());
        new OverwriteSaveTask(this, click.activity)
                .execute();
    }

}
