/*
 * Exposes a static ServicesRegistry: getRegistry reads registryLazy, which ServicesRegistryFactory
 * fills, and casts the value to ServicesRegistry.
 */
package com.appodeal.ads.services;

import com.appodeal.ads.modules.common.internal.service.ServicesRegistry;

import app.core.of3;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class ServicesRegistryHolder {

    @NotNull
    public static final Lazy registryLazy = of3.ۦۖۨ(ServicesRegistryFactory.instance);

    @NotNull
    public static ServicesRegistry getRegistry() {
        return (ServicesRegistry) registryLazy.getValue();
    }
}
