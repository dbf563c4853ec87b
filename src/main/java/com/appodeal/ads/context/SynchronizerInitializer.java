/*
 * Acts as the zero-argument factory for SynchronizerHolder's lazy value; each invoke constructs a
 * new SynchronizerImpl with the argument 0.
 */
package com.appodeal.ads.context;

import app.core.Lambda;

import kotlin.jvm.functions.Function0;

public final class SynchronizerInitializer extends Lambda implements Function0 {
    public static final SynchronizerInitializer instance = new SynchronizerInitializer();

    @Override
    public final Object invoke() {
        return new SynchronizerImpl(0);
    }

    public SynchronizerInitializer() {
        super(0);
    }
}
