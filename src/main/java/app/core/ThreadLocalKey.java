/*
 * Coroutine context key that wraps one ThreadLocal. Equality and hashing go by that ThreadLocal,
 * and ThreadLocal uses identity equality, so two keys are equal only when they wrap the same
 * ThreadLocal instance. This lets a key built again around the same ThreadLocal find an existing
 * context element.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.CoroutineContext;

public final class ThreadLocalKey implements CoroutineContext.Key {
    public final ThreadLocal threadLocal;

    public ThreadLocalKey(ThreadLocal threadLocal) {
        this.threadLocal = threadLocal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThreadLocalKey)) {
            return false;
        }
        ThreadLocalKey threadLocalKey = (ThreadLocalKey) o;
        if (!Intrinsics.areEqual(this.threadLocal, threadLocalKey.threadLocal)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.threadLocal.hashCode();
    }

    @Override
    public String toString() {
        return "ThreadLocalKey(threadLocal=" + this.threadLocal + ")";
    }
}
