/*
 * Pairs a StateFlow with a Job: collect and getValue forward straight to the wrapped flow, and the
 * job is only exposed as a public field. Fusion goes through StateFlowKt.buffer, which can hand
 * back this same wrapper.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

public final class FlowWithJob
implements StateFlow,
CancellableStream,
FusibleStream {
    public final Job job;
    public final StateFlow flow;

    public FlowWithJob(StateFlow stateFlow, Job job) {
        this.job = job;
        this.flow = stateFlow;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        return this.flow.collect(collector, continuation);
    }

    @Override
    public Object getValue() {
        return this.flow.getValue();
    }

    @Override
    public FlowHandle fuse(CoroutineContext coroutineContext, int capacity, FlowProducer onBufferOverflow) {
        // Capacity 0 with DROP_OLDEST returns this; capacity 2 leads to a new fused flow.
        return StateFlowKt.buffer(this, coroutineContext, capacity, onBufferOverflow);
    }
}
