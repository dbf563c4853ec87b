/*
 * Checks a checkbox once the user edits the watched field, with the same behaviour as
 * AutoCheckBoxWatcher. Only afterTextChanged acts, and it skips edits made while the field reports
 * isSettingText().
 */
package idm.internet.download.manager;

import android.text.Editable;
import android.text.TextWatcher;

import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.MaterialEditText;

public class AutoCheckBoxWatcherAlt implements TextWatcher {
    public final MainActivity activity;
    public final MaterialEditText urlField;
    public final CheckBox checkBox;

    public AutoCheckBoxWatcherAlt(MainActivity activity, MaterialEditText urlField, CheckBox checkBox) {
        this.activity = activity;
        this.urlField = urlField;
        this.checkBox = checkBox;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // While urlField.isSettingText() is true, edits leave the checkbox as it is.
        if (urlField.isSettingText()) {
            return;
        }
        // The value is always true, so deleting all of the text does not uncheck the box.
        checkBox.setChecked(true);
    }
}
