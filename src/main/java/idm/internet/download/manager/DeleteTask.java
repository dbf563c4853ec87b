/*
 * Deletes one saved page in the background: its file, then its icon, then its database row. When
 * the task finishes, the row at the stored position is removed from the adapter and the dialog is
 * dismissed. The position was taken when the popup menu opened.
 */
package idm.internet.download.manager;

import app.core.ActivityHost;
import app.core.BackgroundTask;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.SavedPage;

public class DeleteTask extends BackgroundTask {

    private final SavedPage page;
    private final int position;
    private final MaterialDialog dialog;
    private final Archive archive;

    public DeleteTask(Archive archive, ActivityHost activity, SavedPage page, int position, final MaterialDialog dialog) {
        super(activity);
        this.archive = archive;
        this.page = page;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        archive.deleteSavedFile(page.getFilePath());
        archive.deleteSavedFile(page.getIconPath());
        DownloadManager.getInstance().getDatabase().deleteSavedPage(page.getId());
        return null;
    }

    @Override
    public void onSuccess2(Object result) {
        // The row is removed by index, not by id, so it relies on the list not having moved since
        // the popup opened.
        archive.adapter.remove(position);
        dialog.dismiss();
    }
}
