/*
 * Clears every stored bad filter in the background and sets the screen's filtersChanged flag.
 * onSuccess2 then reloads the list through a new LoadFiltersTask. If no database opens, an
 * exception is thrown before anything is cleared.
 */
package idm.internet.download.manager;

import app.core.ActivityHost;
import app.core.BackgroundTask;
import app.core.FilterDatabase;

public class ClearFiltersTask extends BackgroundTask<Void> {
    private final BadFiltersManagement management;

    public ClearFiltersTask(BadFiltersManagement management, ActivityHost uiHost) {
        super(uiHost);
        this.management = management;
    }

    @Override
    public Void doInBackground() throws Throwable {
        FilterDatabase database = DownloadUtils.getFilterDatabase(management.getApplicationContext());
        if (database == null)
            throw new Exception("Unable to open database");
        database.clearBadFilters();
        // The flag is set only after clearBadFilters returns, so a failed clear leaves it
        // unchanged.
        management.filtersChanged.set(true);
        return null;
    }

    @Override
    public void onSuccess2(Void aVoid) {
        new BadFiltersManagement.LoadFiltersTask(management).execute();
    }
}
