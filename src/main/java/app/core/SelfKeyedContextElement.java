/*
 * Defines a singleton coroutine context element whose key is the element itself, so INSTANCE is
 * used as the lookup key. fold, get, minusKey and plus all use the standard Element default
 * implementations.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine context element that serves as its own key.
 */
public final class SelfKeyedContextElement implements CoroutineContext.Element, CoroutineContext.Key {
    public static final SelfKeyedContextElement INSTANCE = new SelfKeyedContextElement();

    @Override
    public Object fold(Object obj, Function2 function2) {
        return CoroutineContext.Element.DefaultImpls.fold(this, obj, function2);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key getKey() {
        // Returning this makes the singleton both key and element, so get with INSTANCE finds it.
        return this;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        // With INSTANCE this yields the empty context; any other key leaves this element
        // unchanged.
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        return CoroutineContext.Element.DefaultImpls.plus(this, coroutineContext);
    }
}
