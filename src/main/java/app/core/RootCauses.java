/*
 * Follows a throwable's cause chain to its deepest cause; a throwable with no cause is returned
 * unchanged.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class RootCauses {
    public static final Throwable rootCause(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Throwable current = throwable;
        while ((current != null ? current.getCause() : null) != null) {
            current = current.getCause();
        }
        return current;
    }
}
