/*
 * Holds the paused state of RevokeConsentUseCase.invoke: the resumed value in result, the step in
 * label, and the use case in this$0. On resume, invokeSuspend stores the value and calls invoke
 * again with itself as the continuation.
 */
package com.appodeal.consent.revoke;

import core.ContinuationImpl;
import core.DebugMetadata;
import core.Result;
import app.core.SuspendKt;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "com.appodeal.consent.revoke.RevokeConsentUseCase", f = "RevokeConsentUseCase.kt", l = {23 }, m = "invoke-BWLJW6A$apd_consent")
public final class InvokeContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final RevokeConsentUseCase this$0;

    public InvokeContinuation(RevokeConsentUseCase revokeConsentUseCase, Continuation continuation) {
        super(continuation);
        this.this$0 = revokeConsentUseCase;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        // Setting the sign bit follows the Kotlin coroutine convention for telling invoke that it
        // is being resumed rather than called fresh.
        this.label |= 0x80000000;
        Object a = this.this$0.invoke(null, null, null, this);
        // A repeated suspension hands the marker straight back; any other value is wrapped as a
        // Result.
        if (a == SuspendKt.getCOROUTINE_SUSPENDED()) {
            return a;
        }
        return Result.constructorImpl(a);
    }
}
