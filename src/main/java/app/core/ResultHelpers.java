/*
 * Converts between Kotlin Result values and a form where a failure is wrapped in FailureResult and
 * a success may be wrapped in TransformedValue, and converts that form back to a Result.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public abstract class ResultHelpers {

    /**
     * Default-argument bridge: bit 0 of mask i sets function1 to null, so a success comes back
     * unchanged.
     */
    public static Object transformResult$default(Object obj, Function1 function1, int i, Object obj2) {
        if ((i & 1) != 0) {
            function1 = null;
        }
        return transformResult(obj, function1);
    }

    public static final Object recoverResult(Object obj, CancellableContinuation continuation) {
        Throwable exceptionOrNull = Result.getException(obj);
        // A failed Result becomes a FailureResult around its exception; a success value is
        // returned as it is.
        return exceptionOrNull != null ? new FailureResult(exceptionOrNull, false, 2, null) : obj;
    }

    public static final Object toResult(Object obj, Continuation continuation) {
        Result.Companion companion;
        
        // A FailureResult is rebuilt into a failed Result around its exception; anything else
        // becomes a success value.
        if (obj instanceof FailureResult) {
            companion = Result.Companion;
            FailureResult wrapper = (FailureResult) obj;
            return Result.constructorImpl(ResultKt.createFailure(wrapper.exception));
        }
        return Result.constructorImpl(obj);
    }

    public static final Object transformResult(Object obj, Function1 function1) {
            Throwable exceptionOrNull = Result.getException(obj);
            // A failure takes precedence even when function1 is given; a success is wrapped with
            // function1 only when function1 is non-null, and is otherwise returned unchanged.
            return exceptionOrNull != null ? new FailureResult(exceptionOrNull, false, 2, null) : function1 != null ? new TransformedValue(obj, function1) : obj;
        }

}
