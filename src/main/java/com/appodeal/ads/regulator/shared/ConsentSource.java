package com.appodeal.ads.regulator.shared;

import android.content.Context;

import app.core.fy6;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Every accessor and requestConsent are nullable, so callers must handle a null for each consent
 * form.
 */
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
    fy6 requestConsent(@NotNull Context context);
}
