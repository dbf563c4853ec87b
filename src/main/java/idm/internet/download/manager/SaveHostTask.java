/*
 * Adds or edits whitelist hosts from the edit dialog on a background thread: with no item it
 * inserts each parsed host not already in the adapter, otherwise it rewrites the item's url. Any
 * error, including invalid input, is kept in error and shown as a snackbar on the dialog in
 * onSuccess2; otherwise onSuccess2 reloads or redraws the list, toasts and dismisses the dialog.
 */
package idm.internet.download.manager;

import android.text.TextUtils;

import app.core.MaterialDialog;
import app.core.BackgroundTask;
import app.core.ActivityHost;
import app.core.SnackbarUtils;
import app.core.DownloadManager2;
import core.AppUtils;
import app.core.SelectionItem;

import java.util.Set;

public class SaveHostTask extends BackgroundTask<Void> {
    public final HostsWhitelistManagement activity;
    public final SelectionItem item;
    public final Set<String> hosts;
    public final String text;
    public final MaterialDialog dialog;
    public final int position;
    /**
     * Set by the invalid-input checks or by any caught Throwable; while non-null, the dialog stays
     * open.
     */
    public Throwable error = null;

    public SaveHostTask(HostsWhitelistManagement activity, ActivityHost activityHost, SelectionItem item, Set<String> hosts, String text, MaterialDialog dialog, int position) {
        super(activityHost);
        this.activity = activity;
        this.item = item;
        this.hosts = hosts;
        this.text = text;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public Void doInBackground() {
        try {
            if (item == null) {
                //add
                boolean added = false;
                for (String ih : hosts) {
                    // Each line is reduced with AppUtils.extractHostLower; lines that give no host
                    // are skipped.
                    final String host = AppUtils.extractHostLower(ih);
                    if (!TextUtils.isEmpty(host)) {
                        added = true;
                        if (!activity.adapter.containsHost(host)) {
                            DownloadManager2 downloadManager = DownloadManager2.getInstance(activity.getApplicationContext());
                            new SelectionItem(-1, host, true).setId(downloadManager.insertHostWhitelist(host));
                            activity.changed.set(true);
                        }
                    }
                }
                // added only records that some line parsed, so input whose hosts are all already
                // listed raises no error and inserts nothing.
                if (!added) {
                    error = new Exception(activity.getString(R.string.msg_invalidInputFormat_s, activity.getString(R.string.host)));
                }
            } else {
                //edit
                final String host = AppUtils.extractHostLower(text);
                if (TextUtils.isEmpty(host)) {
                    error = new Exception(activity.getString(R.string.msg_invalidInputFormat_s, activity.getString(R.string.host)));
                } else {
                    // The item's url is changed in place before the store write, so the row shows
                    // the new host once it is redrawn.
                    item.setUrl(host);
                    DownloadManager2.getInstance(activity.getApplicationContext()).updateWhitelistHost(item);
                    activity.changed.set(true);
                }
            }
        } catch (Throwable e) {
            error = e;
        }
        return null;
    }

    @Override
    public void onSuccess2(Void aVoid) {
        if (error != null) {
            SnackbarUtils.make(dialog.getView(), error.getMessage()).show();
        } else {
            // A new host needs a full reload to get its stored row, while an edit only redraws the
            // row at position.
            if (item == null) {
                //added
                new HostsWhitelistManagement.LoadHostsTask(activity).execute();
            } else {
                //updated
                activity.adapter.notifyItemChanged(position);
            }
            AppUtils.toast(activity.getApplicationContext(), activity.getString(R.string.done));
            dialog.dismiss();
        }
    }
}
