package app.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * A flow that calls the wrapped function with the {@link FlowCollector} it is collected into.
 */
public final class FunctionFlow extends CollectingFlow {
    public final Function2 function;

    public FunctionFlow(Function2 function) {
        super();
        this.function = function;
    }

    /**
     * Passes the suspension marker through so the caller suspends. Any other result from the
     * function is replaced with Unit.
     */
    @Override
    public Object collectSafely(FlowCollector flowCollector, Continuation continuation) {
        Object obj = this.function.invoke(flowCollector, continuation);
        return obj == SuspendKt.getCoroutineSuspended() ? obj : UnitValue.INSTANCE;
    }
}
