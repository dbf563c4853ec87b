/*
 * Gives back an exception carrying the given cause. It returns the exception unchanged when the
 * cause is null or already set. Otherwise it returns a copy with the original stack trace, or the
 * original when copying yields null.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableUtilsKt {
    public static final Throwable copyWithCause(Throwable exception, Throwable cause) {
        Intrinsics.checkNotNull(exception, "<this>");
        if (cause == null || Intrinsics.areEqual(exception.getCause(), cause)) {
            return exception;
        }
        Throwable copy = ThrowableCopier.copy(exception, cause);
        if (copy == null) {
            return exception;
        }
        copy.setStackTrace(exception.getStackTrace());
        return copy;
    }
}
