/*
 * Keeps a single lazily built SynchronizerImpl: getSynchronizer reads the Lazy, which runs
 * SynchronizerInitializer to produce the value, and casts the result.
 */
package com.appodeal.ads.context;

import app.core.Lazies;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class SynchronizerHolder {
    @NotNull
    public static final Lazy lazySynchronizer = Lazies.of(SynchronizerInitializer.instance);

    public static final SynchronizerImpl getSynchronizer() {
        return (SynchronizerImpl) lazySynchronizer.getValue();
    }
}
