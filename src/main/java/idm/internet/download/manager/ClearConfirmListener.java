/*
 * On click, unchecks the given checkbox and shows a confirmation dialog built on the Downloader.
 * Only its positive button gets a callback, ConfirmDialogCallback, which clears the downloads.
 */
package idm.internet.download.manager;

import android.view.View;

import carbon.widget.CheckBox;

import app.core.MaterialDialog;

public class ClearConfirmListener implements View.OnClickListener {

    public final Downloader downloader;
    public final CheckBox checkBox;

    public ClearConfirmListener(final Downloader downloader, final CheckBox checkBox) {
        this.downloader = downloader;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(final View v) {
        // Unchecked before the dialog opens, so the box ends up unchecked whether or not the user
        // confirms.
        checkBox.setChecked(false);

        new MaterialDialog.Builder(downloader)
                .cancelable(false)
                .title(downloader.getString(2131954251))
                .content(downloader.getString(2131954252))
                .positiveText(downloader.getString(2131951945))
                .negativeText(downloader.getString(2131952023))
                .onPositive(new ConfirmDialogCallback(this))
                .show();
    }
}
