/*
 * A coroutine body that persists one snapshot of session data through the interactor's store. It
 * writes the app-wide times first and then the session. Both values are taken in the constructor
 * and carried into each new instance made by create.
 */
package com.appodeal.ads.utils.session;

import app.core.CoroutineMetadata;
import app.core.SuspendKt;
import app.core.ResultKt;
import app.core.SuspendLambda;
import app.core.Unit;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@CoroutineMetadata(c = "com.appodeal.ads.utils.session.SessionsInteractorImpl$saveSessionInfo$1", f = "SessionsInteractor.kt", l = {}, m = "invokeSuspend")
public final class SaveSessionInfo extends SuspendLambda implements Function2 {
    public final AppTimes appTimes;
    public final Session session;
    public final SessionsInteractorImpl interactor;

    public SaveSessionInfo(SessionsInteractorImpl sessionsInteractorImpl, AppTimes appTimes, Session session, Continuation continuation) {
        super(2, continuation);
        this.interactor = sessionsInteractorImpl;
        this.appTimes = appTimes;
        this.session = session;
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object obj, @NotNull Continuation continuation) {
        // The scope argument is ignored. The new instance carries the same interactor, times and
        // session.
        return new SaveSessionInfo(this.interactor, this.appTimes, this.session, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SaveSessionInfo) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        SuspendKt.getCoroutineSuspended();
        ResultKt.throwOnFailure(obj);
        // The app times are written before the session, in separate store calls. They are two
        // writes, not one combined update.
        this.interactor.store.saveAppTimes(this.appTimes);
        this.interactor.store.saveSession(this.session);
        return Unit.INSTANCE;
    }
}
