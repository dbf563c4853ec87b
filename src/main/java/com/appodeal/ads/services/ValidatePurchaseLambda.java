package com.appodeal.ads.services;

import app.core.dk6;
import app.core.fy6;
import app.core.ga3;
import app.core.p00;
import app.core.zn5;
import app.core.zy0;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@zy0(c = "com.appodeal.ads.services.ServicesSolutionImpl$validatePurchase$2", f = "ServicesSolutionImpl.kt", l = {}, m = "invokeSuspend")
public final class ValidatePurchaseLambda extends dk6 implements Function2 {

    public boolean valid;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj must be a Boolean; null or another type throws before the body runs.
        return ((ValidatePurchaseLambda) create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2)).invokeSuspend(fy6.ۦۖ۫);
    }

    public ValidatePurchaseLambda(Continuation completion) {
        super(2, completion);
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
        // A fresh instance for each call keeps valid from being shared between invocations.
        ValidatePurchaseLambda $completion = new ValidatePurchaseLambda(completion);
        $completion.valid = ((Boolean) value).booleanValue();
        return $completion;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object $result) {
        ga3.ۦۖ۠();
        zn5.ۦۖۨ($result);
        boolean it = this.valid;
        return p00.ۦۖ۫(it);
    }
}
