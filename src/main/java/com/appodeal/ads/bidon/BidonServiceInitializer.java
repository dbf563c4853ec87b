/*
 * Acts as the zero-argument factory for BidonServiceHolder's lazy value; each invoke builds a new
 * BidonServiceImpl around a new BidonClient.
 */
package com.appodeal.ads.bidon;

import app.core.Lambda;

import kotlin.jvm.functions.Function0;

public final class BidonServiceInitializer extends Lambda implements Function0 {
    public static final BidonServiceInitializer instance = new BidonServiceInitializer();

    @Override
    public final Object invoke() {
        return new BidonServiceImpl(new BidonClient());
    }

    public BidonServiceInitializer() {
        super(0);
    }
}
