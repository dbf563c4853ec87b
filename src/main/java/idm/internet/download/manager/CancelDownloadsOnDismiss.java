/*
 * Tears down a pending fetch when its dialog is dismissed. It cancels and clears whichever of
 * three shared AtomicReference slots holds a job, stops the shared executor and clears the
 * activity's active task. When the shared start flag is set, it also refreshes the download list
 * now and once more later. The caller owns the references and the flag and shares them with the
 * code that fills them.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.content.DialogInterface;

import app.core.Cancelable;
import app.core.CancellableRequest;
import app.core.JsonHelper;
import app.core.TorrentFetchTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class CancelDownloadsOnDismiss extends DismissListener {

    private final AtomicReference singleCall;
    private final ExecutorService executor;
    private final AtomicBoolean shouldStart;
    private final AtomicReference torrentFetch;
    private final AtomicReference cancellableRequest;

    final MainActivity mainActivity;

    public CancelDownloadsOnDismiss(MainActivity mainActivity, AtomicReference singleCall, AtomicReference torrentFetch, AtomicReference cancellableRequest, ExecutorService executor, AtomicBoolean shouldStart) {
        this.mainActivity = mainActivity;
        this.singleCall = singleCall;
        this.torrentFetch = torrentFetch;
        this.cancellableRequest = cancellableRequest;
        this.executor = executor;
        this.shouldStart = shouldStart;
    }

    @Override
    public void onDialogDismiss(DialogInterface dialogInterface) {
        // One try covers all three slots, so an exception from one cancel skips the slots after
        // it. Each slot is set to null after its cancel, so later readers see no pending job.
        try {
            if (singleCall.get() != null) {
                ((Cancelable) singleCall.get()).cancel();
                singleCall.set(null);
            }
            if (torrentFetch.get() != null) {
                ((TorrentFetchTask) torrentFetch.get()).cancel();
                torrentFetch.set(null);
            }
            if (cancellableRequest.get() != null) {
                ((CancellableRequest) cancellableRequest.get()).cancel();
                cancellableRequest.set(null);
            }
        } catch (Throwable e) {
        }

        // shutdownNow drops queued tasks and interrupts running ones; its errors are ignored so
        // the active task below is still cleared.
        try {
            executor.shutdownNow();
        } catch (Throwable e) {
        }
        MainActivity.setActiveTask(mainActivity, null);
        // Only when the flag is set does the list refresh: once now, then again through runDelayed
        // with a delay argument of 2000.
        if (shouldStart.get()) {
            mainActivity.new RefreshTask(false).execute();
            JsonHelper.getInstance().runDelayed(() -> MainActivity.refreshDownloads(mainActivity), 2000);
        }
    }
}
