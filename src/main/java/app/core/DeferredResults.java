/*
 * Static helpers around Kotlin's coroutine suspension marker: SUSPENDED_RESULT wraps
 * COROUTINE_SUSPENDED in a Result once when the class loads, and awaitResult awaits a DeferredCall
 * built from the holder's value and obj.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class DeferredResults {
    public static final Object SUSPENDED_RESULT;

    public static final Object awaitResult(BlockHolder holder, Object obj) {
        // A null holder throws here, before any DeferredCall is created.
        Intrinsics.checkNotNullParameter(holder, "<this>");
        return new DeferredCall(holder.get(), obj).await();
    }

    public static final Object getSuspendedResult() {
        return SUSPENDED_RESULT;
    }

    static {
        Result.Companion companion = Result.Companion;
        SUSPENDED_RESULT = Result.constructorImpl(SuspendKt.getCOROUTINE_SUSPENDED());
    }
}
