package com.appodeal.ads.services;

import kotlin.LazyKt;
import com.appodeal.ads.modules.common.internal.service.ServicesRegistry;


import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class ServicesRegistryHolder {

    @NotNull
    public static final Lazy registryLazy = LazyKt.lazy(ServicesRegistryFactory.instance);

    @NotNull
    public static ServicesRegistry getRegistry() {
        // The registry is created on the first call, and the same instance is returned afterwards.
        return (ServicesRegistry) registryLazy.getValue();
    }
}
