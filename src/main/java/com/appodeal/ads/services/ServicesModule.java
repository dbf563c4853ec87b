package com.appodeal.ads.services;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

/**
 * solutionLazy and callbackLazy both read implLazy, so getSolution and getCallback return one
 * shared ServicesSolutionImpl.
 */
public final class ServicesModule {

    @NotNull
    public static final Lazy solutionLazy = LazyKt.lazy(ServicesSolutionProvider.instance);

    @NotNull
    public static final Lazy callbackLazy = LazyKt.lazy(ServicesCallbackProvider.instance);

    @NotNull
    public static final Lazy implLazy = LazyKt.lazy(ServicesImplProvider.instance);

    @NotNull
    public static ServicesSolution getSolution() {
        return (ServicesSolution) solutionLazy.getValue();
    }

    @NotNull
    public static ServicesSolution.ServiceCallback getCallback() {
        return (ServicesSolution.ServiceCallback) callbackLazy.getValue();
    }
}
