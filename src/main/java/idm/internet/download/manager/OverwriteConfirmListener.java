package idm.internet.download.manager;

import core.AppDialog;
import core.AppUtils;
import app.core.Sentiment;

/**
 * Runs when the name change is confirmed. It repeats the else branch of DownloadFormClickListener,
 * and the two must change together.
 */
public class OverwriteConfirmListener implements AppDialog.AppDialogListener {
    public final DownloadFormClickListener click;
    public final AppDialog dialog;

    public OverwriteConfirmListener(DownloadFormClickListener click, AppDialog dialog) {
        this.click = click;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AppDialog dialog, Sentiment sentiment) {
        // Closes the form dialog captured at construction, not the confirmation dialog passed in.
        this.dialog.dismiss();
        click.info.ۦۨ۬(click.check1.isChecked())
                .ۦۦۢ(click.check2.isChecked())
                .ۦۧۚ(click.check3.isChecked())
                .ۦۢۧ(click.check4.isChecked());
        click.info.ۦۥ۬(click.seek.ۦۖۢ());

        click.info.ۦۥۢ(AppUtils.normalizeName(click.editName.getText().toString().trim()));
        click.info.ۦۤۜ(click.editPath.getText().toString().trim());
        new OverwriteSaveTask(this, click.activity)
                .execute();
    }

}
