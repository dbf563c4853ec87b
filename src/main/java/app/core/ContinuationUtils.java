package app.core;

import kotlin.coroutines.Continuation;

public abstract class ContinuationUtils {

    /**
     * Only rejects a null continuation; nothing else is checked.
     */
    public static final void checkFrame(Continuation<?> continuation) {
        Preconditions2.checkNotNullParameter(continuation, "frame");
    }

    public static final void requireFrame(Continuation<?> continuation) {
        Preconditions2.checkNotNullParameter(continuation, "frame");
    }

    /**
     * Returns its argument, so the check can be used inline.
     */
    public static final Continuation<?> requireCompletion(Continuation<?> continuation) {
        Preconditions2.checkNotNullParameter(continuation, "completion");
        return continuation;
    }
}
