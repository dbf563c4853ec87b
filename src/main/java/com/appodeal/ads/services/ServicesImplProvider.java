/*
 * Factory behind ServicesModule.implLazy: each invoke constructs a new ServicesSolutionImpl with
 * argument 0, so any reuse comes from the Lazy that wraps it.
 */
package com.appodeal.ads.services;

import app.core.kf3;

import kotlin.jvm.functions.Function0;

public final class ServicesImplProvider extends kf3 implements Function0<ServicesSolutionImpl> {

    public static final ServicesImplProvider instance = new ServicesImplProvider();

    public ServicesImplProvider() {
        super(0);
    }

    @Override
    public final ServicesSolutionImpl invoke() {
        return new ServicesSolutionImpl(0);
    }
}
