/*
 * Implements the context synchronizer contract by checking that the application context is
 * non-null and handing it on to the SynchronizerImpl obtained from SynchronizerHolder.
 */
package com.appodeal.ads.context;

import android.content.Context;

import app.core.Checks;

import com.appodeal.ads.modules.common.internal.context.ContextProvider;

import org.jetbrains.annotations.NotNull;

public final class ContextSynchronizer implements ContextProvider.Synchronizer {

    @NotNull
    public static final ContextSynchronizer instance = new ContextSynchronizer();

    /**
     * This field is read from the holder once, when the singleton is built, and that forces the
     * lazy SynchronizerImpl to be created at that moment. Being final, it sends every later call
     * to the same object.
     */
    public final SynchronizerImpl target = SynchronizerHolder.getSynchronizer();

    @Override
    public final void setApplicationContext(@NotNull Context applicationContext) {
        Checks.checkParameterNotNull(
            applicationContext,
            "applicationContext"
        );
        target.setApplicationContext(applicationContext);
    }
}
