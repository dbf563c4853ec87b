/*
 * Checks checkBox as soon as the user types in folderEdit, so the box follows a manual folder
 * edit. Only afterTextChanged acts, after the edit is in place; the other two callbacks are empty.
 */
package idm.internet.download.manager;

import android.text.Editable;
import android.text.TextWatcher;

import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.MaterialEditText;

public class FolderCheckWatcher implements TextWatcher {

    public final Downloader downloader;
    public final MaterialEditText folderEdit;
    public final CheckBox checkBox;


    public FolderCheckWatcher(Downloader downloader, MaterialEditText folderEdit, CheckBox checkBox) {
        this.downloader = downloader;
        this.folderEdit = folderEdit;
        this.checkBox = checkBox;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    /**
     * This runs after every change, so each keystroke sets the box again, and clearing the folder
     * text still leaves it checked.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // When folderEdit.isSettingText() is true nothing happens. The box is only ever checked here, never
        // cleared.
        if (!folderEdit.isSettingText()) {
            checkBox.setChecked(true);
        }
    }
}
