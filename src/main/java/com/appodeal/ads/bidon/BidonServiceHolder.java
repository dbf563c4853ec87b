/*
 * Keeps a single lazily built BidonService: getService reads the Lazy, which runs
 * BidonServiceInitializer to produce the value, and casts the result.
 */
package com.appodeal.ads.bidon;

import app.core.Lazies;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class BidonServiceHolder {
    @NotNull
    public static final Lazy lazyService = Lazies.of(BidonServiceInitializer.instance);

    @NotNull
    public static final BidonService getService() {
        return (BidonService) lazyService.getValue();
    }
}
