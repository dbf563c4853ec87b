/*
 * Keeps the saved state of a suspended LoadConsentInfoUseCase request. The fields hold values
 * across suspension points, while label and result carry the resumption point and the value it
 * resumed with. On resume, invokeSuspend records that value and re-enters the use case's static
 * fetchConsentInfo, passing this object as the continuation.
 */
package com.appodeal.consent.networking;

import com.appodeal.consent.cache.PrivacyProtocol;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

// Suspended state of createInfoUpdateRequest
@DebugMetadata(
        c = "com.appodeal.consent.networking.LoadConsentInfoUseCase",
        f = "LoadConsentInfoUseCase.kt",
        l = {71, 78, 92, 95, 96},
        m = "createInfoUpdateRequest"
)
public final class CreateInfoUpdateRequestContinuation extends ContinuationImpl {

    public Object sourceObject;
    public Object consentCache;
    public Object response;
    public Object cmpState;
    public String adsAppId;
    public String gdprApplies;
    public String tcfVersion;
    public String consentString;
    public String additionalConsent;
    public String usPrivacy;
    public String packageName;
    public String packageVersion;
    public String sdkVersion;
    public JSONObject appInfoJson;
    public JSONObject sdkInfoJson;
    public PrivacyProtocol[] privacyTypes;
    public PrivacyProtocol privacyType;
    public boolean hasConsent;
    public int I$0;
    public int I$1;
    public int I$2;
    public int I$3;
    public float scale;
    public Object result;
    public int label;
    // The use case passed as the first argument each time the request resumes.
    public final LoadConsentInfoUseCase outer;

    public CreateInfoUpdateRequestContinuation(LoadConsentInfoUseCase loadConsentInfoUseCase, Continuation completion) {
        super(completion);
        this.outer = loadConsentInfoUseCase;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        // ORing with Integer.MIN_VALUE sets only the sign bit and keeps the other bits, so label
        // turns negative. For example, 3 becomes Integer.MIN_VALUE + 3, and its low bits still
        // read 3.
        this.label |= Integer.MIN_VALUE;
        // Both middle arguments are null. Whatever the call returns becomes this resumption step's
        // return value.
        return LoadConsentInfoUseCase.fetchConsentInfo(this.outer, null, null, this);
    }

}
