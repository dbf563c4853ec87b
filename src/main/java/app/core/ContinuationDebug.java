/*
 * Builds debug strings for coroutine continuations. A DescribedContinuation is printed by its own
 * toString. Any other continuation gets its string form followed by '@' and its hex identity hash,
 * built inside a try. If building that text throws, the result falls back to the class name plus
 * the same hash.
 */
package app.core;

import kotlin.coroutines.Continuation;

public abstract class ContinuationDebug {

    public static String hexIdentityHash(Object o) {
        // Uses the identity hash, so a hashCode override has no effect on it. For example, an
        // identity hash of 27 is written as "1b".
        return Integer.toHexString(System.identityHashCode(o));
    }

    public static String simpleClassName(Object o) {
        return o.getClass().getSimpleName();
    }

    public static String continuationToString(Continuation<?> continuation) {
        Object resultValue;
        if (continuation instanceof DescribedContinuation) {
            resultValue = continuation.toString();
        } else {
            try {
                // The string concatenation calls the continuation's own toString, which is the
                // step that may throw.
                Object tmpResult = continuation + "@" + hexIdentityHash(continuation);
                resultValue = Outcome.success(tmpResult);
            } catch (Throwable e) {
                Object tmp = Outcomes.createFailure(e);
                resultValue = Outcome.success(tmp);
            }
            // Falls back to the class name when the continuation's toString() throws.
            Throwable exception = Outcome.exceptionOrNull(resultValue);
            if (exception != null) {
                resultValue = continuation.getClass().getName() + '@' + hexIdentityHash(continuation);
            }
        }
        return (String) resultValue;
    }
}
