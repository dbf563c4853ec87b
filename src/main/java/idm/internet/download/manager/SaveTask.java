/*
 * Saves the host dialog's input off the main thread. With no item (add mode) each host that is not
 * already listed is inserted into storage and collected in newItems; with an item (edit mode) that
 * item's URL is replaced by the whole text and its record updated. Any throwable is kept in error,
 * and onPostExecute either shows it or updates the adapter, shows a toast and closes the dialog.
 */
package idm.internet.download.manager;

import android.app.Activity;

import com.ironsource.adapters.aps.R;

import app.core.MaterialDialog;
import app.core.ProgressTask;
import app.core.DownloadManager2;
import core.AppUtils;
import app.core.SelectionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SaveTask extends ProgressTask<Void> {

    private final Set<String> hosts;
    private final String text;
    private final MaterialDialog dialog;
    /**
     * Non-null means the error is shown, nothing is added to the list and the dialog stays open.
     */
    public Throwable error = null;

    private final SaveClickListener clickListener;

    /**
     * Filled only in add mode, in the set's iteration order, and appended to the adapter in
     * onPostExecute.
     */
    public List<SelectionItem> newItems = new ArrayList<>();

    public SaveTask(SaveClickListener clickListener, Activity activity, Set<String> hosts, String text, MaterialDialog dialog) {
        super(activity);
        this.clickListener = clickListener;
        this.hosts = hosts;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        try {
            if (clickListener.item == null) {//this means add hosts
                //add hosts to hosts source
                for (String host : hosts) {
                    // Skips blank and already listed hosts; hosts inserted earlier in this loop
                    // are not in the adapter yet, but the set has already dropped exact
                    // duplicates.
                    if (!clickListener.management.adapter.containsHost(host)) {
                        SelectionItem item = new SelectionItem(-1, host, true);
                        //store the host and take the id the store gave it
                        item.setId(DownloadManager2.getInstance(
                                clickListener.management.getApplicationContext()).insertHostSource(host));
                        newItems.add(item);
                    }
                }
            } else {
                // This is the same object held in the adapter's list, so notifyItemChanged later
                // redraws the row with the new URL.
                clickListener.item.setUrl(text);
                //update hosts source
                DownloadManager2.getInstance(
                        clickListener.management.getApplicationContext()).updateSourceHost(clickListener.item);
            }
        } catch (Throwable e) {
            error = e;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (error != null) {
            AppUtils.showError(clickListener.management.getApplicationContext(), error.getMessage());
        } else {
            if (clickListener.item == null) {
                clickListener.management.adapter.addAll(newItems);
            } else {
                // The position is the one captured when the edit dialog was opened.
                clickListener.management.adapter.notifyItemChanged(clickListener.position);
            }
            AppUtils.toast(clickListener.management.getApplicationContext(),
                    clickListener.management.getString(R.string.changes_saved));
            dialog.dismiss();
        }
    }
}
