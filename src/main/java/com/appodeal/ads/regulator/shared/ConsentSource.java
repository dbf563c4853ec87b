/*
 * Declares what a consent provider exposes: nullable consent, IAB TCF v2, TCF v1 and US privacy
 * strings, a nullable consent JSON, and requestConsent, which takes an Android Context.
 */
package com.appodeal.ads.regulator.shared;

import kotlin.Unit;
import android.content.Context;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public interface ConsentSource {

    @Nullable
    String getConsentString();

    @Nullable
    String getIabTcfV2String();

    @Nullable
    String getIabTcfV1String();

    @Nullable
    String getUsPrivacyString();

    @Nullable
    JSONObject getConsentJson();

    @Nullable
    Unit requestConsent(@NotNull Context context);
}
