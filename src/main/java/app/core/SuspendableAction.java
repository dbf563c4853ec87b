/*
 * Single-method contract for a suspending action taking a holder and continuation.
 */
package app.core;

import kotlin.coroutines.Continuation;

public interface SuspendableAction {
   Object invoke(CoroutineScopeHolder holder, Continuation continuation);
}
