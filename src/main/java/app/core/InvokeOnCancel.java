/*
 * A cancel handler that passes the cancellation cause to a wrapped function. invoke casts its
 * argument to Throwable and returns Unit. toString shows the function's simple class name and this
 * handler's hex address.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InvokeOnCancel extends CancelHandler {
    public final Function1 function;

    public InvokeOnCancel(Function1 function) {
        this.function = function;
    }

    @Override
    public Object invoke(Object obj) {
        onCancel((Throwable) obj);
        return Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "InvokeOnCancel[" + Debug.getClassSimpleName(this.function) + '@' + Debug.getHexAddress(this) + ']';
    }

    @Override
    public void onCancel(Throwable th) {
        this.function.invoke(th);
    }
}
