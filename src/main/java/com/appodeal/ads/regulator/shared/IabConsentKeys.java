/*
 * Holds, in a static Lazy, the consent prefix pairs that IabConsentKeysInitializer builds.
 */
package com.appodeal.ads.regulator.shared;

import app.core.of3;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class IabConsentKeys {

    @NotNull
    public static final Lazy prefixPairs = of3.ۦۖۨ(IabConsentKeysInitializer.INSTANCE);
}
