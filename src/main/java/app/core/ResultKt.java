/*
 * Helpers for Result values: createFailure wraps a throwable in Result.Failure, and throwOnFailure
 * rethrows that same throwable, checked or not.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultKt {

    public static final void throwOnFailure(Object result) {
        if (result instanceof Result.Failure) {
            // sneakyThrow never returns, so this throw only satisfies the compiler; the stored
            // exception is what propagates.
            throw ResultKt.<RuntimeException>sneakyThrow(((Result.Failure) result).exception);
        }
    }

    public static final Object createFailure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
