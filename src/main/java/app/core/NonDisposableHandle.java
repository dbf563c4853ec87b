/*
 * Shared singleton handle whose every operation is inert: dispose does nothing, getParent returns
 * null, and childCancelled always returns false.
 */
package app.core;

import kotlinx.coroutines.Job;

public final class NonDisposableHandle implements Disposable, ChildCancellationHandle {

    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override
    public Job getParent() {
        return null;
    }

    @Override
    public String toString() {
        return "NonDisposableHandle";
    }

    @Override
    public boolean childCancelled(Throwable th) {
        return false;
    }

    @Override
    public void dispose() {
    }
}
