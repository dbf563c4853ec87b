/*
 * Returns the COROUTINE_SUSPENDED value of CoroutineState from a static method.
 */
package app.core;

public abstract class SuspendKt extends SuspendBase {
    public static Object getCoroutineSuspended() {
        return CoroutineState.COROUTINE_SUSPENDED;
    }
}
