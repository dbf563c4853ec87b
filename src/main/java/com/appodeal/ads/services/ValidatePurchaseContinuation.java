/*
 * Coroutine state for the suspending ServicesSolutionImpl.validatePurchase. It keeps the solution
 * and the values that must survive suspension, such as the purchase, the callback and a success
 * action. On resume, it re-enters validatePurchase with itself. The annotation names the source
 * function it belongs to.
 */
package com.appodeal.ads.services;

import com.appodeal.ads.PurchaseSource;
import com.appodeal.ads.inapp.InAppPurchase;
import com.appodeal.ads.inapp.InAppPurchaseValidateCallback;

import app.core.fy6;
import app.core.vp0;
import app.core.zy0;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@zy0(c = "com.appodeal.ads.services.ServicesSolutionImpl", f = "ServicesSolutionImpl.kt", l = {93, 94}, m = "validatePurchase")
public final class ValidatePurchaseContinuation extends vp0 {
    public final ServicesSolutionImpl solution;

    public ValidatePurchaseContinuation(ServicesSolutionImpl solutionImpl, Continuation completion) {
        super(completion);
        this.solution = solutionImpl;
    }

    public Object purchase;
    public InAppPurchaseValidateCallback callback;
    public Function0<fy6> onSuccess;

    public Object result;

    public int stateBits;

    public Object resultValue;

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object $result) {
        this.resultValue = $result;
        // Setting the sign bit of stateBits marks this call as a resume. validatePurchase then
        // receives nulls and this continuation in place of fresh arguments.
        this.stateBits |= Integer.MIN_VALUE;
        return this.solution.validatePurchase((InAppPurchase) null, (InAppPurchaseValidateCallback) null, (PurchaseSource) null, this);
    }
}
