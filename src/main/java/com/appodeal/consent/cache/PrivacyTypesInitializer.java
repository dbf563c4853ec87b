/*
 * Supplies the zero-argument Kotlin function that PrivacyTypes' lazy holder calls to build the
 * protocol array.
 */
package com.appodeal.consent.cache;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PrivacyTypesInitializer extends Lambda implements Function0 {

    public static final PrivacyTypesInitializer instance = new PrivacyTypesInitializer();

    public PrivacyTypesInitializer() {
        super(0);
    }

    /**
     * Builds a new array of length six on each call. The order is TCF 1.1, TCF 2.2, US privacy,
     * Google, APD v1, APD v2, and getPrivacyTypes callers see that order.
     */
    @Override
    public final PrivacyProtocol[] invoke() {
        return new PrivacyProtocol[]{
                PrivacyProtocol.IabTcfV11.instance,
                PrivacyProtocol.IabTcfV22.instance,
                PrivacyProtocol.IabUsPrivacy.instance,
                PrivacyProtocol.GooglePrivacy.instance,
                PrivacyProtocol.ApdPrivacyV1.instance,
                PrivacyProtocol.ApdPrivacyV2.instance
        };
    }

}
