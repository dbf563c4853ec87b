/*
 * Abstract coroutine scope base that stores a non-null context object given at construction. It
 * leaves three operations, each taking a Continuation, to subclasses.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

public abstract class ContextScope implements CoroutineScope {
    public final Object context;

    public ContextScope(Object context) {
        // A null context fails here, before the field is assigned.
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final Object getContext() {
        return this.context;
    }

    public abstract Object emit(Object value, Continuation continuation);

    public abstract Object start(Continuation continuation);

    public abstract Object invokeWith(Object value, Continuation continuation);
}
