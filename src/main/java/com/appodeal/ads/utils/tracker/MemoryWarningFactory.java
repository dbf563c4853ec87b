/*
 * No-argument function object that returns the shared AppEvent.MemoryWarning singleton on every
 * call. Callers can reuse instance instead of creating new copies.
 */
package com.appodeal.ads.utils.tracker;

import com.appodeal.ads.analytics.models.AppEvent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MemoryWarningFactory extends Lambda implements Function0 {
    public static final MemoryWarningFactory instance = new MemoryWarningFactory();

    @Override 
    public final Object invoke() {
        return AppEvent.MemoryWarning.INSTANCE;
    }

    public MemoryWarningFactory() {
        // Arity 0 matches Function0.
        super(0);
    }
}
