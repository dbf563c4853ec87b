/*
 * Handles taps in the saved-path history popup for a DownloadListAdapter. A tap on an item's icon
 * deletes that path from history, and a tap on the item copies it into the adapter's folder field
 * and closes the popup.
 */
package idm.internet.download.manager;

import app.core.DownloadManager;
import app.core.IconListPopup;
import app.core.JsonHelper;

public class PathPopupListener implements IconListPopup.PopupListener {
    private final DownloadListAdapter adapter;

    public PathPopupListener(DownloadListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDismiss(IconListPopup popup) {

    }

    @Override
    public void onIconClick(IconListPopup popup, int position, CharSequence value) {
        // The database delete is queued through JsonHelper, while the row is removed from the
        // popup at once without waiting for that delete.
        JsonHelper.getInstance().execute(() -> deleteFromHistory(value));
        popup.removeItem(position);
    }

    private static void deleteFromHistory(CharSequence path) {
        DownloadManager.getInstance().getDatabase().deleteFromHistory(path.toString());
    }

    @Override
    public void onItemClick(IconListPopup popup, int position, CharSequence value) {
        // Enables the field before filling it, so a chosen path can still be edited afterwards.
        adapter.getPathEditText().setEnabled(true);
        adapter.getPathEditText().setText(value);
        try {
            popup.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
