/*
 * Deletes every page currently in the archive adapter's selection in the background: its saved
 * file, its icon and its database row. Errors for one page are ignored so the rest still go. When
 * the task finishes, the confirmation dialog is dismissed and a new LoadTask rebuilds the list,
 * which also clears the selection.
 */
package idm.internet.download.manager;

import app.core.ActivityHost;
import app.core.BackgroundTask;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.SavedPage;

import java.util.Collection;

public class ClearAllTask extends BackgroundTask {

    private final Archive archive;
    private final MaterialDialog dialog;

    public ClearAllTask(Archive archive, ActivityHost activity, final MaterialDialog dialog) {
        super(activity);
        this.archive = archive;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        // This reads the adapter's live selection map, so it deletes whatever is selected while
        // the task runs.
        for (SavedPage item : (Collection<SavedPage>) archive.adapter.selected.values()) {
            try {
                archive.deleteSavedFile(item.getFilePath());
                archive.deleteSavedFile(item.getIconPath());
                DownloadManager.getInstance().getDatabase().deleteSavedPage(item.getId());
            } catch (Throwable e) {
            }
        }
        return null;
    }

    @Override
    public void onSuccess2(Object result) {
        dialog.dismiss();
        archive.new LoadTask().execute();
    }
}
