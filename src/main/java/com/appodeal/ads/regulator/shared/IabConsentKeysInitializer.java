package com.appodeal.ads.regulator.shared;

import kotlin.jvm.internal.Lambda;
import kotlin.TuplesKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public final class IabConsentKeysInitializer extends Lambda implements Function0<Pair<? extends String, ? extends String>[]> {

    public static final IabConsentKeysInitializer INSTANCE = new IabConsentKeysInitializer();

    public IabConsentKeysInitializer() {
        super(0);
    }

    @Override
    public final Pair<? extends String, ? extends String>[] invoke() {
        // Order is TCF v1.1, TCF v2.2, then US privacy. Each pair holds a label first and a key
        // prefix second.
        return new Pair[]{
                TuplesKt.to("IAB_TCF_V1.1", "IABConsent_"),
                TuplesKt.to("IAB_TCF_V2.2", "IABTCF_"),
                TuplesKt.to("IAB_US_PRIVACY", "IABUSPrivacy_String")
        };
    }
}
