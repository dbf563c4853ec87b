/*
 * Removes the chosen hosts from the stored whitelist on a background thread and flags the activity
 * as changed. On success it drops the same items from the adapter, shows a toast and dismisses the
 * confirming dialog.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import app.core.BackgroundTask;
import app.core.ActivityHost;
import app.core.DownloadManager2;
import core.AppUtils;
import app.core.SelectionItem;

import java.util.Collection;

public class DeleteHostsTask extends BackgroundTask<Void> {
    public final HostsWhitelistManagement activity;
    public final Collection<SelectionItem> items;
    public final MaterialDialog dialog;

    public DeleteHostsTask(HostsWhitelistManagement activity, ActivityHost activityHost, Collection<SelectionItem> items, MaterialDialog dialog) {
        super(activityHost);
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        DownloadManager2.getInstance(activity.getApplicationContext()).deleteHostWhitelist(items);
        // Setting the shared flag makes the activity post a whitelist refresh event when it is
        // destroyed.
        activity.changed.set(true);
        return null;
    }

    @Override
    public void onSuccess2(Void aVoid) {
        activity.adapter.remove(items);
        AppUtils.toast(activity, activity.getString(R.string.done));
        dialog.dismiss();
    }
}
