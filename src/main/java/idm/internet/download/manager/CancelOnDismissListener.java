/*
 * Cleans up when a dialog closes. It cancels and clears whichever HTTP call, torrent fetch or
 * request is held in the shared atomic references, stops the executor, and clears the downloader's
 * current task. If the shared flag is set, it then finishes the Downloader. The references,
 * executor and flag all come from the constructor, so anyone else holding them sees the nulls and
 * the shutdown afterwards.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.content.DialogInterface;

import app.core.Cancelable;
import app.core.CancellableRequest;
import app.core.TorrentFetchTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class CancelOnDismissListener extends DismissListener {

    public final Downloader downloader;
    public final AtomicReference<Cancelable> httpCall;
    public final AtomicReference<TorrentFetchTask> torrentTask;
    public final AtomicReference<CancellableRequest> request;
    public final ExecutorService executor;
    public final AtomicBoolean finishOnDismiss;

    public CancelOnDismissListener(final Downloader downloader,
                                   final AtomicReference<Cancelable> httpCall,
                                   final AtomicReference<TorrentFetchTask> torrentTask,
                                   final AtomicReference<CancellableRequest> request,
                                   final ExecutorService executor,
                                   final AtomicBoolean finishOnDismiss) {
        this.downloader = downloader;
        this.httpCall = httpCall;
        this.torrentTask = torrentTask;
        this.request = request;
        this.executor = executor;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    public void onDialogDismiss(final DialogInterface dialog) {

        try {
            // Each reference is set to null after its cancel, so a later dismiss, or another
            // holder checking it, finds nothing left to cancel.
            if (httpCall.get() != null) {
                httpCall.get().cancel();
                httpCall.set(null);
            }
            if (torrentTask.get() != null) {
                torrentTask.get().cancel();
                torrentTask.set(null);
            }
            if (request.get() != null) {
                request.get().cancel();
                request.set(null);
            }
        } catch (Throwable e1) {}
        try {
            // shutdownNow interrupts running tasks and drops queued ones. The executor then
            // rejects new work, so it cannot be reused after a dismiss.
            executor.shutdownNow();
        } catch (Throwable e1) {}

        Downloader.setCurrentTask(downloader, null);

        // The flag is read at dismiss time, so its holders can change it right up to then.
        if (finishOnDismiss.get()) {
            downloader.finish();
        }
    }
}
