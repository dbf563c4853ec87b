package com.appodeal.ads.context;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class SynchronizerHolder {
    @NotNull
    public static final Lazy lazySynchronizer = LazyKt.lazy(SynchronizerInitializer.instance);

    /**
     * The synchronizer is created on the first call. Later calls return that same instance.
     */
    public static final SynchronizerImpl getSynchronizer() {
        return (SynchronizerImpl) lazySynchronizer.getValue();
    }
}
