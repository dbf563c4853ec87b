/*
 * Holds the NONE and PENDING marker symbols, a state-flow factory and the buffer rule used when a
 * StateFlow is fused.
 */
package app.core;

import kotlinx.coroutines.internal.Symbol;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

public abstract class StateFlowKt {
    public static final Symbol NONE = new Symbol("NONE");
    public static final Symbol PENDING = new Symbol("PENDING");

    public static final FlowHandle buffer(StateFlow $this$buffer, CoroutineContext context, int capacity, FlowProducer onBufferOverflow) {
        // Only capacity 0, 1 or -2 with DROP_OLDEST returns the flow unchanged; capacity 2, or any
        // other overflow mode, goes to FlowFusion.fuse.
        if (!((capacity >= 0 && capacity < 2) || capacity == -2) || onBufferOverflow != FlowProducer.DROP_OLDEST) {
            return FlowFusion.fuse($this$buffer, context, capacity, onBufferOverflow);
        }
        return $this$buffer;
    }

    public static final Symbol getNone() {
        return NONE;
    }

    public static final MutableStateFlow createStateFlow(Object initialState) {
        Object result;
        if (initialState == null) {
            // A null initial state is swapped for NullSurrogate.NULL before it reaches
            // SimpleMutableStateFlow.
            result = NullSurrogate.NULL;
        } else {
            result = initialState;
        }
        return new SimpleMutableStateFlow(result);
    }

    public static final Symbol getPending() {
        return PENDING;
    }
}
