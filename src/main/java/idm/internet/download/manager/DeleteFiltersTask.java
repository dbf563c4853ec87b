/*
 * Deletes the chosen bad filters from the filter database in the background and sets the screen's
 * filtersChanged flag. onSuccess2 then removes the same entries from filterAdapter, shows a toast
 * and closes the dialog that started the delete. The same collection goes to both the database and
 * the adapter, so list and storage drop identical entries.
 */
package idm.internet.download.manager;

import app.core.ActivityHost;
import core.AppUtils;
import app.core.BackgroundTask;
import app.core.FilterDatabase;
import app.core.MaterialDialog;

import java.util.Collection;

public class DeleteFiltersTask extends BackgroundTask<Void> {
    private final BadFiltersManagement management;
    private final Collection collection;
    private final MaterialDialog dialog;

    public DeleteFiltersTask(BadFiltersManagement management, ActivityHost uiHost, Collection collection, MaterialDialog dialog) {
        super(uiHost);
        this.management = management;
        this.collection = collection;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() throws Throwable {
        FilterDatabase database = DownloadUtils.getFilterDatabase(management.getApplicationContext());
        // A null database throws before anything is deleted or flagged, so the adapter and dialog
        // stay as they were.
        if (database == null)
            throw new Exception("Unable to open database");
        database.deleteBadFilters(collection);
        management.filtersChanged.set(true);
        return null;
    }

    @Override
    public void onSuccess2(Void aVoid) {
        management.filterAdapter.remove(collection);
        AppUtils.toast(management, management.getString(2131953928));
        dialog.dismiss();
    }
}
