/*
 * Fills a JSON object builder with the SDK id and version from an InfoHolder, as a one-argument
 * Kotlin function returning Unit.
 */
package com.appodeal.consent.networking;

import com.appodeal.ads.ext.JsonObjectBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SdkInfoJsonBuilder extends Lambda implements Function1 {

    public final InfoHolder sdkInfo;

    public SdkInfoJsonBuilder(InfoHolder sdkInfo) {
        super(1);
        this.sdkInfo = sdkInfo;
    }

    @Override
    public final Object invoke(Object object) {
        // The cast throws ClassCastException if the argument is not a JsonObjectBuilder. The
        // sdkInfo fields are read each time invoke runs.
        JsonObjectBuilder $this$jsonObject = (JsonObjectBuilder) object;
        $this$jsonObject.hasValue("id", sdkInfo.sdk.id);
        $this$jsonObject.hasValue("version", sdkInfo.sdk.version);
        return Unit.INSTANCE;
    }

}
