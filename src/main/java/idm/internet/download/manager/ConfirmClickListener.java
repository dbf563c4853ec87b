package idm.internet.download.manager;

import android.view.View;

import carbon.widget.CheckBox;

import app.core.d04;

public class ConfirmClickListener implements View.OnClickListener {
    private final CheckBox checkBox;

    final MainActivity mainActivity;

    public ConfirmClickListener(MainActivity mainActivity, CheckBox checkBox) {
        this.mainActivity = mainActivity;
        this.checkBox = checkBox;
    }

    /**
     * The checkbox is cleared before the dialog opens and nothing here sets it again, so it stays
     * unchecked whatever the user answers.
     */
    @Override
    public void onClick(View v) {
        checkBox.setChecked(false);
        new d04.e(mainActivity).ۦۖۧ(false)
                .ۦۙ۫(mainActivity.getString(R.string.service_requested))
                .ۦۖۘ(mainActivity.getString(R.string.confirm_dialog_content))
                .ۦۘۚ(mainActivity.getString(R.string.allow)).ۦۘ۬(mainActivity.getString(R.string.cancel)
                ).ۦۘۧ(new ConfirmCallback(this))
                .ۦۘ۟();
    }
}
