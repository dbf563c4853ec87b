/*
 * Exposes one array of the six protocol singletons, built on first access by a Kotlin lazy and
 * reused afterwards.
 */
package com.appodeal.consent.cache;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class PrivacyTypes {

    @NotNull
    public static final Lazy<PrivacyProtocol[]> types = LazyKt.lazy(PrivacyTypesInitializer.instance);

    @NotNull
    public static PrivacyProtocol[] getPrivacyTypes() {
        return types.getValue();
    }
}
