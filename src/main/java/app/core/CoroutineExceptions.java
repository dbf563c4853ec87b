/*
 * Finds the innermost cause in a chain of nested CancellationExceptions, stopping at a
 * non-cancellation cause, a missing cause or a self-referencing cause.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.CancellationException;

public abstract class CoroutineExceptions {

    // Walks down nested CancellationException causes to the innermost one
    public static final Throwable unwrap(Throwable th) {
        Intrinsics.checkNotNullParameter(th, "<this>");
        Throwable th2 = th;
        while (th2 instanceof CancellationException) {
            // A cancellation whose cause is itself would loop forever, so the original throwable
            // is returned.
            if (Intrinsics.areEqual(th2, th2.getCause())) {
                return th;
            }
            Throwable cause = th2.getCause();
            if (cause == null) {
                // A cancellation with no cause is the innermost one.
                return th2;
            }
            th2 = cause;
        }
        // Reached once the walk meets a throwable that is not a CancellationException, which may
        // be the input itself.
        return th2;
    }
}
