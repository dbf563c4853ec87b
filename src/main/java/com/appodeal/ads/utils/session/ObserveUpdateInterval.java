/*
 * A coroutine body that runs when a new update interval is emitted. It cancels the manager's
 * current update job, if there is one, and launches a new UpdateIntervalLoop in the manager's
 * scope. The new job is stored back on the manager, so the next emission can cancel it.
 */
package com.appodeal.ads.utils.session;

import app.core.CoroutineMetadata;
import app.core.ScopeLaunchers;
import app.core.SuspendKt;
import app.core.ResultKt;
import app.core.SuspendLambda;
import app.core.Unit;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@CoroutineMetadata(c = "com.appodeal.ads.utils.session.SessionManagerImpl$observeUpdateInterval$1", f = "SessionManagerImpl.kt", l = {}, m = "invokeSuspend")
public final class ObserveUpdateInterval extends SuspendLambda implements Function2 {
    public final SessionManagerImpl manager;

    public ObserveUpdateInterval(SessionManagerImpl sessionManagerImpl, Continuation continuation) {
        super(2, continuation);
        this.manager = sessionManagerImpl;
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object obj, @NotNull Continuation continuation) {
        // The emitted interval is not stored. The loop it launches has only the manager.
        return new ObserveUpdateInterval(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object interval, Object completion) {
        // The interval is unboxed to a long, but only so it can be passed to create.
        long longValue = ((Number) interval).longValue();
        Continuation continuation = (Continuation) completion;
        return ((ObserveUpdateInterval) create(Long.valueOf(longValue), continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        SuspendKt.getCoroutineSuspended();
        ResultKt.throwOnFailure(obj);
        SessionManagerImpl sessionManagerImpl = this.manager;
        Job job = sessionManagerImpl.updateJob;
        if (job != null) {
            // The previous loop is cancelled before the new one starts. Without this step, every
            // interval change would leave another loop running.
            Job.DefaultImpls.cancel$default(job, null, 1, null);
        }
        // The trailing 3 and the null arguments leave the launch context and start mode at their
        // defaults.
        sessionManagerImpl.updateJob = ScopeLaunchers.launch(sessionManagerImpl.scope, null, null, new UpdateIntervalLoop(sessionManagerImpl, null), 3, null);
        return Unit.INSTANCE;
    }
}
