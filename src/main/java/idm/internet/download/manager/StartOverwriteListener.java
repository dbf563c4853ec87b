package idm.internet.download.manager;

import core.AppDialog;
import core.AppUtils;
import app.core.Sentiment;

/**
 * Runs when the name change is confirmed. It repeats the else branch of
 * DownloadStartClickListener, and the two must change together.
 */
public class StartOverwriteListener implements AppDialog.AppDialogListener {
    public final DownloadStartClickListener click;
    public final AppDialog dialog;

    public StartOverwriteListener(DownloadStartClickListener click, AppDialog dialog) {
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
        new StartOverwriteTask(this, click.activity)
                .execute();
    }

}
