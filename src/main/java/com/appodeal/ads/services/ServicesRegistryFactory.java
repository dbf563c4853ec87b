/*
 * A function that builds the ServicesRegistry for ServicesRegistryHolder.registryLazy. Each invoke
 * creates a fresh ServicesRegistryImpl, so sharing one registry depends on the holder's Lazy.
 */
package com.appodeal.ads.services;

import com.appodeal.ads.modules.common.internal.service.ServicesRegistry;

import app.core.kf3;

import kotlin.jvm.functions.Function0;

public final class ServicesRegistryFactory extends kf3 implements Function0<ServicesRegistry> {

    public static final ServicesRegistryFactory instance = new ServicesRegistryFactory();

    public ServicesRegistryFactory() {
        super(0);
    }

    /**
     * Constructs the {@link ServicesRegistry} implementation.
     */
    @Override
    public final ServicesRegistry invoke() {
        return new ServicesRegistryImpl();
    }
}
