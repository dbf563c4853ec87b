/*
 * Flow collector that accepts and discards every emitted value and returns UnitValue.INSTANCE at
 * once, without suspending; the static initializer creates the single shared INSTANCE.
 */
package app.core;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class NoOpFlowCollector implements FlowCollector {
    public static final NoOpFlowCollector INSTANCE;

    static {
        NoOpFlowCollector collector = new NoOpFlowCollector();
        INSTANCE = collector;
    }

    @Override
    public Object emit(Object value, Continuation completion) {
        return UnitValue.INSTANCE;
    }
}
