/*
 * Deletes one hosts source in the background, then updates the management screen's list on the UI
 * thread. doInBackground stores any failure in error instead of throwing it, and onPostExecute
 * branches on that field. On failure the message is shown. Otherwise a saved toast appears, the
 * row at the listener's position leaves the hosts list and the adapter, and emptyView is shown
 * only when no rows remain.
 */
package idm.internet.download.manager;

import android.view.View;

import com.ironsource.adapters.aps.R;

import app.core.ProgressTask;
import app.core.DownloadManager2;
import core.AppUtils;

public class DeleteHostSourceTask extends ProgressTask<Void> {

    private final DeleteClickListener listener;
    private final HostsSourceManagement management;
    /**
     * Written only by doInBackground and read by onPostExecute; it stays null when the delete
     * succeeds.
     */
    public Throwable error = null;

    public DeleteHostSourceTask(DeleteClickListener listener, HostsSourceManagement management) {
        super(management);
        this.listener = listener;
        this.management = management;
    }

    @Override
    public Void doInBackground() {
        try {
            DownloadManager2.getInstance(management.getApplicationContext()).deleteHostSource(listener.item);
        } catch (Throwable e) {
            // Catching every Throwable here means the task always reaches onPostExecute, which
            // reports the message instead.
            error = e;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (error != null) {
            AppUtils.showError(management.getApplicationContext(),
                    error.getMessage());
        } else {
            AppUtils.toast(management.getApplicationContext(), management.getString(
                    R.string.changes_saved));
            // The hosts list is changed before notifyItemRemoved, so the adapter's count already
            // excludes the row when the empty check below runs.
            listener.menuListener.overflowListener.adapter.hosts.remove(listener.position);
            management.adapter.notifyItemRemoved(listener.position);
            if (management.adapter.getItemCount() == 0) {
                management.emptyView.setVisibility(View.VISIBLE);
            } else {
                management.emptyView.setVisibility(View.GONE);
            }
        }
    }
}
