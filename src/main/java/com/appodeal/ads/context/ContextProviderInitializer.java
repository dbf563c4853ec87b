/*
 * Acts as the factory for ContextProviderHolder's lazy value. Each invoke creates a new
 * ContextProviderImpl backed by the shared ContextProviderSource instance, so repeated calls still
 * share one source.
 */
package com.appodeal.ads.context;

import app.core.Lambda;

import kotlin.jvm.functions.Function0;

public final class ContextProviderInitializer extends Lambda implements Function0 {
    public static final ContextProviderInitializer instance = new ContextProviderInitializer();

    @Override
    public final Object invoke() {
        return new ContextProviderImpl(ContextProviderSource.instance);
    }

    public ContextProviderInitializer() {
        super(0);
    }
}
