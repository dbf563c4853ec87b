/*
 * Declares a coroutine context element that sets per-thread state: updateThreadContext returns a
 * state object that is later passed back to restoreThreadContext as oldState. The nested defaults
 * forward minusKey and fold to the standard element implementations.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public interface ThreadLocalContext extends CoroutineContext.Element {
    void restoreThreadContext(CoroutineContext coroutineContext, Object oldState);

    Object updateThreadContext(CoroutineContext coroutineContext);

    abstract class ThreadContextDefaults {
        public static CoroutineContext minusKey(ThreadLocalContext threadLocal, CoroutineContext.Key key) {
            return Element.DefaultImpls.minusKey(threadLocal, key);
        }

        public static Object fold(ThreadLocalContext threadLocal, Object obj, Function2 operation) {
            return Element.DefaultImpls.fold(threadLocal, obj, operation);
        }
    }
}
