/*
 * A two-argument suspend lambda that takes a Boolean and returns it boxed, used within
 * validatePurchase according to its metadata. invoke makes a fresh instance through create, which
 * stores the Boolean in valid. invoke then runs invokeSuspend, which rethrows any failure in the
 * passed result and returns valid without suspending.
 */
package com.appodeal.ads.services;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "com.appodeal.ads.services.ServicesSolutionImpl$validatePurchase$2", f = "ServicesSolutionImpl.kt", l = {}, m = "invokeSuspend")
public final class ValidatePurchaseLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public boolean valid;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A first argument that is not a Boolean throws ClassCastException, and a null one throws
        // NullPointerException on unboxing.
        return ((ValidatePurchaseLambda) create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public ValidatePurchaseLambda(Continuation completion) {
        super(2, completion);
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
        ValidatePurchaseLambda $completion = new ValidatePurchaseLambda(completion);
        $completion.valid = ((Boolean) value).booleanValue();
        return $completion;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object $result) {
        // The suspension marker is read but never returned, so this lambda finishes in a single
        // step.
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure($result);
        boolean it = this.valid;
        return Boxing.boxBoolean(it);
    }
}
