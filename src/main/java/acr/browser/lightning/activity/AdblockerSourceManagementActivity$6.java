/*
 * Background task that stores an ad-block filter subscription, optionally downloads its list,
 * reloads its rules and sets its valid flag. On success it shows a toast and updates the
 * activity's list adapter. One CancelRegistry is shared by three paths: the download call receives
 * it, cancelling the task cancels it so the download can stop, and cleanup resets it. The
 * activity's manualFilterState and parsingRequired fields are the shared state this task writes
 * from the background.
 */
package acr.browser.lightning.activity;

import android.app.Activity;

import app.core.AdblockFilterSource;
import core.AppUtils;
import app.core.CancelRegistry;
import app.core.DownloadManager2;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadUtils;

class AdblockerSourceManagementActivity$6 extends ProgressTask {
    final AdblockerSourceManagementActivity activity;
    final AdblockFilterSource adblockerListSource;
    final boolean downloadFilter;
    final AdblockFilterSource source;
    /**
     * Adapter position that is replaced on success, used only when source is non-null.
     */
    final int index;
    private final CancelRegistry multiCall = new CancelRegistry();

    public AdblockerSourceManagementActivity$6(AdblockerSourceManagementActivity activity, Activity taskActivity, boolean cancelable, int style, CharSequence message, AdblockFilterSource adblockerListSource, boolean downloadFilter, AdblockFilterSource source, int index) {
        super(taskActivity, cancelable, style, message);
        this.activity = activity;
        this.adblockerListSource = adblockerListSource;
        this.downloadFilter = downloadFilter;
        this.source = source;
        this.index = index;
    }

    @Override
    public void onCancelled2() {
        // Exceptions from cancelling are swallowed so the superclass cancel handling still runs.
        try {
            this.multiCall.cancel();
        } catch (Throwable e) {
        }

        super.onCancelled2();
    }

    @Override
    public void onCleanup() {
        try {
            this.multiCall.reset();
        } catch (Throwable e) {
        }

        super.onCleanup();
    }

    @Override
    public void onPostExecute(Object result) {
        // Bridges the untyped callback to the typed Void overload below.
        onPostExecute((Void) result);
    }

    public void onPostExecute(Void result) {
        AppUtils.toast(this.activity, this.activity.getString(2131953928));
        // A non-null source means an existing entry was edited, so the row at index is replaced;
        // otherwise the new subscription is appended.
        if (this.source != null) {
            this.activity.adapter.update(this.index, this.source);
        } else {
            this.activity.adapter.add(this.adblockerListSource);
        }

        super.onPostExecute(result);
    }

    @Override
    public Void doInBackground() throws Throwable {
        // Saving before any download means the subscription is stored even when the download is
        // skipped, fails or is cancelled.
        DownloadManager2.getInstance(this.activity.getApplicationContext()).saveFilterSubscription(this.adblockerListSource);
        String path;
        if (this.downloadFilter) {
            path = AppUtils.getSettings(this.activity.getApplicationContext()).getDownloadPath();
            // Receives the shared registry so a cancel can reach the running download.
            if (DownloadUtils.downloadSource(this.activity, this.adblockerListSource, true, path, this.multiCall)) {
                // After a successful download, an enabled source sets manualFilterState to the
                // inverse of the global manual-filter flag, while a disabled source only marks
                // parsingRequired.
                if (this.adblockerListSource.isEnabled()) {
                    this.activity.manualFilterState = !AppUtils.isManualFilterEnabled();
                } else {
                    this.activity.parsingRequired.set(true);
                }
            }

            // Re-saves after the download unless the task was cancelled.
            if (!this.multiCall.isCancelled()) {
                DownloadManager2.getInstance(this.activity.getApplicationContext()).saveFilterSubscription(this.adblockerListSource);
            }
        }

        // Runs whether or not a download happened; the valid flag comes from checking the file at
        // the path that loadRules returns.
        path = this.adblockerListSource.loadRules(true);
        this.adblockerListSource.setValid(AppUtils.checkFile(path));
        return null;
    }
}
