/*
 * Handles taps in a popup of earlier entries shown for an editor field. Picking a row marks the
 * activity as edited, enables the editor and puts the entry into it. Tapping a row's icon deletes
 * that entry from the history database and from the popup.
 */
package idm.internet.download.manager;

import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.DownloadManager;
import app.core.IconListPopup;
import app.core.JsonHelper;

public class ItemDialogListener implements IconListPopup.PopupListener {
    public final MainActivity activity;
    public final MaterialEditText editor;

    public ItemDialogListener(MainActivity activity, MaterialEditText editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onDismiss(IconListPopup popup) {
    }

    @Override
    public void onItemClick(IconListPopup popup, int position, final CharSequence result) {
        MainActivity.getEditedFlag(activity).set(true);
        editor.setEnabled(true);
        editor.setTextProgrammatically(result);
        // A failing dismiss is only logged, so the text set above stays applied.
        try {
            popup.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIconClick(IconListPopup popup, int position, CharSequence result) {
        // removeHistory runs on the shared executor, and the row is removed from the popup without
        // waiting for it.
        JsonHelper.getExecutor().execute(() -> removeHistory(result));
        popup.removeItem(position);
    }

    /**
     * Runs on the executor thread, not the UI thread, so it must not touch views.
     */
    private static void removeHistory(CharSequence result) {
        DownloadManager.getInstance().getDatabase()
                .removeHistory(result.toString());
    }
}
