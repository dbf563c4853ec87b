/*
 * A no-argument function that supplies the value behind IabConsentKeys.prefixPairs: an array
 * pairing each IAB consent standard name with a key prefix.
 */
package com.appodeal.ads.regulator.shared;

import app.core.kf3;
import app.core.nv6;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public final class IabConsentKeysInitializer extends kf3 implements Function0<Pair<? extends String, ? extends String>[]> {

    public static final IabConsentKeysInitializer INSTANCE = new IabConsentKeysInitializer();

    public IabConsentKeysInitializer() {
        super(0);
    }

    @Override
    public final Pair<? extends String, ? extends String>[] invoke() {
        // Each call builds a new three-element array, in the order TCF v1.1, TCF v2.2, US privacy.
        return new Pair[]{
                nv6.ۦۖ۫("IAB_TCF_V1.1", "IABConsent_"),
                nv6.ۦۖ۫("IAB_TCF_V2.2", "IABTCF_"),
                nv6.ۦۖ۫("IAB_US_PRIVACY", "IABUSPrivacy_String")
        };
    }
}
