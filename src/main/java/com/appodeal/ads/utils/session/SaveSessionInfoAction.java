/*
 * Coroutine body that writes the three parts of a SessionInfo to the interactor's store: app
 * times, then previous sessions, then the active session. invoke builds a new copy through create
 * and runs it at once with Unit, so each run gets its own continuation but shares the same
 * interactor and SessionInfo.
 */
package com.appodeal.ads.utils.session;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "com.appodeal.ads.utils.session.SessionsInteractorImpl$saveSessionInfo$2", f = "SessionsInteractor.kt", l = {}, m = "invokeSuspend")
public final class SaveSessionInfoAction extends SuspendLambda implements Function2 {
    public final SessionInfo events;
    public final SessionsInteractorImpl interactor;

    @Override
    public final Object invoke(Object scope, Object p) {
        return ((SaveSessionInfoAction) create((CoroutineScope) scope, (Continuation) p)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows any failure carried in by the resumed result before any save runs. There is no
        // suspension point, so the three saves finish within this one call.
        ResultKt.throwOnFailure(obj);
        interactor.store.save(events.appTimes);
        interactor.store.save(events.previousSessions);
        interactor.store.save(events.activeSession);
        return Unit.INSTANCE;
    }

    public SaveSessionInfoAction(SessionsInteractorImpl interactor, SessionInfo events, Continuation continuation) {
        super(2, continuation);
        this.interactor = interactor;
        this.events = events;
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object value, @NotNull Continuation continuation) {
        // Copies the captured interactor and SessionInfo into the new instance; the incoming value
        // is ignored.
        return new SaveSessionInfoAction(interactor, events, continuation);
    }
}
