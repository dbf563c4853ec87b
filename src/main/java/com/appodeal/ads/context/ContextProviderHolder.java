/*
 * Keeps a single lazily built ContextProviderImpl: getProvider reads the Lazy, which runs
 * ContextProviderInitializer to produce the value, and casts the result.
 */
package com.appodeal.ads.context;

import app.core.Lazies;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class ContextProviderHolder {
    @NotNull
    public static final Lazy lazyProvider = Lazies.of(ContextProviderInitializer.instance);

    public static final ContextProviderImpl getProvider() {
        return (ContextProviderImpl) lazyProvider.getValue();
    }
}
