/*
 * Fills a JSON object builder with four app fields taken from an InfoHolder. It is a one-argument
 * Kotlin function that receives the builder and returns Unit.
 */
package com.appodeal.consent.networking;

import com.appodeal.ads.ext.JsonObjectBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AppInfoJsonBuilder extends Lambda implements Function1 {

    public final InfoHolder appInfo;

    public AppInfoJsonBuilder(InfoHolder appInfo) {
        super(1);
        this.appInfo = appInfo;
    }

    @Override
    public final Object invoke(Object object) {
        // The argument must be a JsonObjectBuilder, or the cast throws ClassCastException. The
        // fields are read from appInfo when invoke runs, not at construction, and each one is
        // passed to hasValue under a fixed name.
        JsonObjectBuilder $this$jsonObject = (JsonObjectBuilder) object;
        $this$jsonObject.hasValue("key", appInfo.app.key);
        $this$jsonObject.hasValue("packageName", appInfo.app.packageName);
        $this$jsonObject.hasValue("packageVersion", appInfo.app.packageVersion);
        $this$jsonObject.hasValue("admobAppId", appInfo.app.admobAppId);
        return Unit.INSTANCE;
    }

}
