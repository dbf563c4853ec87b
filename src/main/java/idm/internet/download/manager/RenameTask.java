/*
 * Saves a page's new title, already set on the SavedPage by renameArchive, to the database in the
 * background. When the task finishes, the row at the stored position is rebound and the rename
 * dialog, which has autoDismiss off, is dismissed.
 */
package idm.internet.download.manager;

import app.core.ActivityHost;
import app.core.BackgroundTask;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.SavedPage;

public class RenameTask extends BackgroundTask {

    private final SavedPage page;
    private final int position;
    private final MaterialDialog dialog;
    private final Archive archive;

    public RenameTask(Archive archive, ActivityHost activity, SavedPage page, int position, final MaterialDialog dialog) {
        super(activity);
        this.archive = archive;
        this.page = page;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        DownloadManager.getInstance().getDatabase().updateSavedPageTitle(page.getId(), page.getTitle());
        return null;
    }

    @Override
    public void onSuccess2(Object result) {
        archive.adapter.notifyItemChanged(position);
        dialog.dismiss();
    }
}
