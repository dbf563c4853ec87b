/*
 * Backs the list of previously used paths: a chosen entry fills the edit field, and an entry
 * removed by icon tap is also dropped from the download database's history.
 */
package idm.internet.download.manager;

import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.IconListPopup;
import app.core.JsonHelper;

/**
 * Handles the path-history popup. Tapping a row copies its text into the edit field. Tapping its
 * icon hands the text to deleteFromHistory and removes the row.
 */
public class PathSelectCallback implements IconListPopup.PopupListener {
    public final MainActivity.FolderSelectTask parent;
    public final MaterialEditText editText;

    public PathSelectCallback(MainActivity.FolderSelectTask parent, MaterialEditText editText) {
        this.parent = parent;
        this.editText = editText;
    }

    /**
     * Gets the database from the DownloadManager singleton and deletes the entry by its String
     * form.
     */
    private static void deleteSequence(CharSequence sq) {
        DownloadManager2 manager2 = DownloadManager.getInstance().getDatabase();
        manager2.deleteFromHistory(sq.toString());
    }

    @Override
    public void onItemClick(IconListPopup iconListPopup, int index, CharSequence sq) {
        // The field is enabled before its text is set.
        editText.setEnabled(true);
        editText.setText(sq);
        // A failure while dismissing is only printed, so it cannot undo the text that was already
        // set.
        try {
            iconListPopup.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIconClick(IconListPopup iconListPopup, int index, CharSequence sq) {
        // The delete is queued on JsonHelper's executor. The row is removed right away on the
        // calling thread without waiting for the delete.
        JsonHelper.getInstance().execute(() -> {
            deleteSequence(sq);
        });
        iconListPopup.removeItem(index);
    }

    /**
     * Dismissing the popup needs no cleanup here.
     */
    @Override
    public void onDismiss(IconListPopup iconListPopup) {

    }
}
