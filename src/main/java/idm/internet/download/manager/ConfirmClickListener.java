/*
 * On click, unchecks a checkbox and shows a service-request dialog that outside touches cannot
 * cancel; choosing Allow runs ConfirmCallback, which opens app settings.
 */
package idm.internet.download.manager;

import android.view.View;

import carbon.widget.CheckBox;

import app.core.MaterialDialog;

public class ConfirmClickListener implements View.OnClickListener {
    private final CheckBox checkBox;

    final MainActivity mainActivity;

    public ConfirmClickListener(MainActivity mainActivity, CheckBox checkBox) {
        this.mainActivity = mainActivity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // The box is unchecked at once, whatever the user later picks; neither button checks it
        // again.
        checkBox.setChecked(false);
        new MaterialDialog.Builder(mainActivity).canceledOnTouchOutside(false)
                .title(mainActivity.getString(R.string.service_requested))
                .content(mainActivity.getString(R.string.confirm_dialog_content))
                .positiveText(mainActivity.getString(R.string.allow)).negativeText(mainActivity.getString(R.string.cancel)
                ).onPositive(new ConfirmCallback(this))
                .show();
    }
}
