/*
 * Coroutine wrapper that restores thread-context state saved for the current thread when it
 * resumes, before handing the result to the delegate. The constructor adds
 * SelfKeyedContextElement.key to the context if it is absent. When the caller's interceptor is not
 * a CoroutineDispatcher, it also updates and at once restores the thread context, saving that
 * state. The flag is set once and never cleared, while the per-thread pair is removed after use,
 * so saved state is restored at most once per save on a thread.
 */
package app.core;

import kotlinx.coroutines.UndispatchedCoroutine;
import kotlin.Unit;
import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ThreadLocalContinuation extends ScopeCoroutine {
    private volatile boolean threadLocalIsSet;
    public final ThreadLocal<Pair<CoroutineContext, Object>> threadLocal;

    public ThreadLocalContinuation(CoroutineContext context, Continuation uCont) {
        super(context.get(SelfKeyedContextElement.key) == null ? context.plus(SelfKeyedContextElement.key) : context, uCont);
        this.threadLocal = new ThreadLocal<>();
        if (!(uCont.getContext().get(kotlin.coroutines.ContinuationInterceptor.Key) instanceof CoroutineDispatcher)) {
            Object state = ThreadContextUtils.updateThreadContext(context, (Object) null);
            ThreadContextUtils.restoreThreadContext(context, state);
            saveThreadLocal(context, state);
        }
    }

    @Override
    public void afterResume(Object result) {
        if (this.threadLocalIsSet) {
            Pair<CoroutineContext, Object> pair = this.threadLocal.get();
            if (pair != null) {
                ThreadContextUtils.restoreThreadContext(pair.getFirst(), pair.getSecond());
            }
            this.threadLocal.remove();
        }
        Object result2 = ResultHelpers.recoverResult(result, this.delegate);
        Continuation continuation = this.delegate;
        CoroutineContext context = continuation.getContext();
        Object oldValue = ThreadContextUtils.updateThreadContext(context, (Object) null);
        ThreadLocalContinuation coroutine = oldValue != ThreadContextUtils.UNDEFINED ? UndispatchedCoroutine.startUndispatched(continuation, context, oldValue) : null;
        try {
            this.delegate.resumeWith(result2);
            Unit unit = Unit.INSTANCE;
        } finally {
            // When another ThreadLocalContinuation took over and its saved pair was already
            // consumed, the old value is left alone. Otherwise it is put back, even if resumeWith
            // threw.
            if (coroutine == null || coroutine.shouldRestoreContext()) {
                ThreadContextUtils.restoreThreadContext(context, oldValue);
            }
        }
    }

    // Returns false when the context saved here was already restored.
    public final boolean shouldRestoreContext() {
        boolean z = true;
        if (!this.threadLocalIsSet || this.threadLocal.get() != null) {
            z = false;
        }
        this.threadLocal.remove();
        return !z;
    }

    public final void saveThreadLocal(CoroutineContext context, Object oldState) {
        this.threadLocalIsSet = true;
        this.threadLocal.set(ThreadState.capture(context, oldState));
    }
}
