/*
 * Pairs a Throwable with a coroutine context and forwards fold, get, minusKey and plus unchanged
 * to that context. The exception field can therefore be reached only through a reference of this
 * type. The contexts returned by minusKey and plus come straight from the wrapped context and do
 * not keep the exception.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine context that carries the failure which produced it and delegates everything else.
 */
public final class FailedContext implements CoroutineContext {
    public final Throwable exception;
    public final CoroutineContext context;

    public FailedContext(Throwable exception, CoroutineContext context) {
        this.exception = exception;
        this.context = context;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return context.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return context.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return context.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext other) {
        return context.plus(other);
    }
}
