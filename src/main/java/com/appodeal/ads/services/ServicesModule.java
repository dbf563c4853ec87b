/*
 * Static entry point for the services layer. Three Lazy fields hold the solution, the callback and
 * the implementation, and the solution and callback providers both return the object in implLazy.
 * getSolution and getCallback cast the lazy values to their interfaces.
 */
package com.appodeal.ads.services;

import app.core.of3;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class ServicesModule {

    @NotNull
    public static final Lazy solutionLazy = of3.ۦۖۨ(ServicesSolutionProvider.instance);

    @NotNull
    public static final Lazy callbackLazy = of3.ۦۖۨ(ServicesCallbackProvider.instance);

    @NotNull
    public static final Lazy implLazy = of3.ۦۖۨ(ServicesImplProvider.instance);

    @NotNull
    public static ServicesSolution getSolution() {
        return (ServicesSolution) solutionLazy.getValue();
    }

    @NotNull
    public static ServicesSolution.ServiceCallback getCallback() {
        return (ServicesSolution.ServiceCallback) callbackLazy.getValue();
    }
}
