package com.moloco.sdk.internal.ortb;

import app.core.Lazies;

import kotlin.Lazy;

/**
 * @suppress
 * Provides access to the lazily created shared ORTB instance.
 */
public abstract class OrtbSharedInstances {
    /**
     * Built by OrtbSharedInstanceFactory on first access. Later getFactory calls reuse that same
     * instance.
     */
    public static final Lazy factoryLazy = Lazies.lazy(OrtbSharedInstanceFactory.INSTANCE);

    public static final OrtbHandler getFactory() {
        return (OrtbHandler) factoryLazy.getValue();
    }

    public static final OrtbHandler getSharedFactory() {
        return OrtbSharedInstances.getFactory();
    }
}
