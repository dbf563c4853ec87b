/*
 * Strips CancellationException wrappers from a throwable to reach the cause underneath.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.CancellationException;

public abstract class CancellationUtils {

    public static final Throwable unwrap(Throwable $this$unwrap) {
        Intrinsics.checkNotNullParameter($this$unwrap, "<this>");

        Throwable cause;
        cause = $this$unwrap;
        // Example: a CancellationException caused by a second one, which is caused by an
        // IOException, yields the IOException. A chain that ends in a CancellationException
        // without a cause returns the original throwable.
        while (cause instanceof CancellationException) {
            CancellationException ce = ((CancellationException) cause);
            // A self-referencing cause would loop forever; fall back to the original.
            if (Intrinsics.areEqual(cause, ce.getCause())) {
                return $this$unwrap;
            }
            cause = ce.getCause();
        }
        return cause != null ? cause : $this$unwrap;
    }


}
