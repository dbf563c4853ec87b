/*
 * A coroutine body that runs each time a new session-store size is emitted. It trims the manager's
 * previous-session list to that many of the latest entries, persists the trimmed list, and then
 * publishes it in the session-info flow. The emitted size arrives through invoke and create and is
 * held in storeSize before the body runs.
 */
package com.appodeal.ads.utils.session;

import app.core.CoroutineMetadata;
import app.core.IterableConverters;
import app.core.SuspendKt;
import app.core.ResultKt;
import app.core.SuspendLambda;
import app.core.Unit;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@CoroutineMetadata(c = "com.appodeal.ads.utils.session.SessionManagerImpl$observeSessionStoreSize$1", f = "SessionManagerImpl.kt", l = {}, m = "invokeSuspend")
public final class ObserveSessionStoreSize extends SuspendLambda implements Function2 {
    // This holds the emitted size. It is set in create and read once at the start of
    // invokeSuspend.
    public int storeSize;
    public final SessionManagerImpl manager;

    public ObserveSessionStoreSize(SessionManagerImpl sessionManagerImpl, Continuation continuation) {
        super(2, continuation);
        this.manager = sessionManagerImpl;
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object obj, @NotNull Continuation continuation) {
        ObserveSessionStoreSize observeSessionStoreSize = new ObserveSessionStoreSize(this.manager, continuation);
        // The size comes in as a boxed Number and is unboxed here. Without this, storeSize would
        // stay at its default of 0.
        observeSessionStoreSize.storeSize = ((Number) obj).intValue();
        return observeSessionStoreSize;
    }

    @Override
    public final Object invoke(Object size, Object completion) {
        // The value is unboxed and boxed again as an Integer, so create always gets an Integer
        // whatever Number subtype was emitted.
        int intValue = ((Number) size).intValue();
        Continuation continuation = (Continuation) completion;
        return ((ObserveSessionStoreSize) create(Integer.valueOf(intValue), continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        Object current;
        SessionInfo sessionInfo;
        List listTakeLast;
        SuspendKt.getCoroutineSuspended();
        ResultKt.throwOnFailure(obj);
        int i = this.storeSize;
        MutableStateFlow sessionInfoFlow = this.manager.getSessionInfoFlow();
        SessionManagerImpl sessionManagerImpl = this.manager;
        // Keep only the latest sessions, retrying until no concurrent update intervenes
        do {
            current = sessionInfoFlow.getValue();
            sessionInfo = (SessionInfo) current;
            // takeLast keeps the newest entries at the end of the list. For example, five previous
            // sessions and a size of 3 keep the last three.
            listTakeLast = IterableConverters.takeLast(sessionInfo.previousSessions, i);
            // Saving happens inside the retry loop. If compareAndSet fails, the list is worked out
            // again from the newer value and saved again, so the store ends up matching what was
            // published.
            sessionManagerImpl.store.saveSessions(listTakeLast);
            Unit unit = Unit.INSTANCE;
        } while (!sessionInfoFlow.compareAndSet(current, SessionInfo.copy(sessionInfo, null, null, listTakeLast, 3)));
        return Unit.INSTANCE;
    }
}
