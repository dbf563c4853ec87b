package com.appodeal.ads.regulator.shared;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class IabConsentKeys {

    /**
     * Pairs from IabConsentKeysInitializer, built when this Lazy is first read.
     */
    @NotNull
    public static final Lazy prefixPairs = LazyKt.lazy(IabConsentKeysInitializer.INSTANCE);
}
