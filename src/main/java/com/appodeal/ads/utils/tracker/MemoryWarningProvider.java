/*
 * No-argument function object whose every call yields the shared AppEvent.MemoryWarning singleton,
 * the same event MemoryWarningFactory returns.
 */
package com.appodeal.ads.utils.tracker;

import com.appodeal.ads.analytics.models.AppEvent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MemoryWarningProvider extends Lambda implements Function0 {
    public static final MemoryWarningProvider instance = new MemoryWarningProvider();

    @Override 
    public final Object invoke() {
        return AppEvent.MemoryWarning.INSTANCE;
    }

    public MemoryWarningProvider() {
        // Arity 0 matches Function0.
        super(0);
    }
}
