package com.appodeal.ads.utils.session;

import kotlin.collections.SetsKt;
import app.core.StateFlowKt;

import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;

public final class LifecycleCallbacksHolder {

    /**
     * Holds all registered callbacks as one set value, starting empty.
     */
    @NotNull
    public final MutableStateFlow callbacks = StateFlowKt.MutableStateFlow(SetsKt.emptySet());

}
