/*
 * Null-checks continuation arguments with Kotlin intrinsics, naming them frame or completion in
 * the thrown message; requireCompletion also hands its argument back.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;

public abstract class ContinuationUtils {

    public static final void checkFrame(Continuation<?> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "frame");
    }

    public static final void requireFrame(Continuation<?> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "frame");
    }

    /**
     * Returning the same continuation lets callers check and use it in one expression.
     */
    public static final Continuation<?> requireCompletion(Continuation<?> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "completion");
        return continuation;
    }
}
