/*
 * Declares release both as a plain call and as a Kotlin suspending call taking a Continuation.
 */
package app.core;

import kotlin.coroutines.Continuation;

public interface Releasable {
    public abstract void release();
    public abstract Object awaitRelease(Continuation<? super Object> e);
}
