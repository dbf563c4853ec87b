/*
 * Immutable holder that groups a flow handle, a buffer size, a flow producer and a coroutine
 * context so they can be passed as one object; the constructor stores them without checks.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public final class RequestState {
    public final FlowHandle handle;
    public final int bufferSize;
    public final FlowProducer producer;
    public final CoroutineContext context;

    public RequestState(FlowHandle handle, int bufferSize, FlowProducer producer, CoroutineContext context) {
        this.handle = handle;
        this.bufferSize = bufferSize;
        this.producer = producer;
        this.context = context;
    }
}
