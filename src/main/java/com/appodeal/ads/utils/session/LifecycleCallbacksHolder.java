/*
 * Holds the registered lifecycle callbacks as a set inside a state flow, so each change publishes
 * a new set.
 */
package com.appodeal.ads.utils.session;

import app.core.ImmutableSets;
import app.core.StateFlowKt;

import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;

public final class LifecycleCallbacksHolder {

    /**
     * The flow starts with an empty set. NotifyLifecycleCallbacks reads its current value when it
     * fans out events.
     */
    @NotNull
    public final MutableStateFlow callbacks = StateFlowKt.MutableStateFlow(ImmutableSets.emptySet());

}
