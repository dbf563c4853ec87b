package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.StateFlow;

public abstract class DistinctFlowUtils {

    /**
     * Leaves a StateFlow unwrapped and wraps any other flow using the shared identity and equality
     * functions.
     */
    public static final Flow2 distinctUntilChanged(Flow2 flow) {
        return flow instanceof StateFlow ?
                flow : distinctFlow(flow, identityFunction, equalityFunction);
    }

    public static final Function1 identityFunction = IdentityFunction.INSTANCE;
    public static final Function2 equalityFunction = EqualityFunction.INSTANCE;

    /**
     * Avoids double-wrapping when the flow is already a DistinctFlow built with the same
     * functions.
     */
    public static final Flow2 distinctFlow(Flow2 flow, Function1 keySelector, Function2 areEquivalent) {
        if (flow instanceof DistinctFlow) {
            DistinctFlow distinct =  (DistinctFlow)flow;
            // This compares the function objects by reference, so only the same instances match.
            // Two equal lambdas that are separate objects still cause a new wrapper.
            if (distinct.keySelector == keySelector && distinct.areEquivalent == areEquivalent) {
                return flow;
            }
        }

        return new DistinctFlow(flow, keySelector, areEquivalent);
    }
}
