/*
 * Checks checkBox as soon as the user edits nameEdit, so the box follows a manual name change. The
 * work happens only in afterTextChanged, once the edit is applied; the other callbacks are empty.
 */
package idm.internet.download.manager;

import android.text.Editable;
import android.text.TextWatcher;

import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.MaterialEditText;

public class NameCheckWatcher implements TextWatcher {

    public final Downloader downloader;
    public final MaterialEditText nameEdit;
    public final CheckBox checkBox;

    public NameCheckWatcher(Downloader downloader, MaterialEditText nameEdit, CheckBox checkBox) {
        this.downloader = downloader;
        this.nameEdit = nameEdit;
        this.checkBox = checkBox;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    /**
     * Each keystroke, deletions included, sets the box again, so emptying the name still leaves it
     * checked.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // When nameEdit.isSettingText() is true nothing happens. The box is only ever checked here, never
        // cleared.
        if (!nameEdit.isSettingText()) {
            checkBox.setChecked(true);
        }
    }
}
