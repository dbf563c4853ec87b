/*
 * Tracks a cancelled flag plus registered Cancelable handles; cancel() sets the flag, then cancels
 * each handle, swallowing any throwable so one failing handle cannot stop the rest.
 */
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelRegistry implements CancelSignal {

    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final Disposables disposables = new Disposables();

    public static void cancelQuietly(Cancelable c) {
        try {
            c.cancel();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Only clears handles; the cancelled flag is left set.
     */
    public void reset() {
        disposables.clear();
    }

    public Cancelable add(Cancelable cancelable) {
        if (cancelable != null) {
            disposables.add(cancelable);
        }
        return cancelable;
    }

    public void cancel() {
        // The flag is set before handles run, so isCancelled already reports true while they are
        // being cancelled.
        cancelled.set(true);
        try {
            disposables.forEach(CancelRegistry::cancelQuietly);
        } catch (Throwable ignore) {
        }
    }
}
