/*
 * A coroutine body that wipes persisted sessions and then clears the in-memory list of previous
 * sessions in the manager's session-info flow. It clears the store first and then updates the
 * flow. Both appTimes and the active session are left as they were, so only history is discarded.
 */
package com.appodeal.ads.utils.session;

import app.core.CoroutineMetadata;
import app.core.EmptyLists;
import app.core.SuspendKt;
import app.core.ResultKt;
import app.core.SuspendLambda;
import app.core.Unit;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The metadata names the source lambda, and the empty line table shows the body has no suspension
 * points.
 */
@CoroutineMetadata(c = "com.appodeal.ads.utils.session.SessionManagerImpl$dropSessionStore$1", f = "SessionManagerImpl.kt", l = {}, m = "invokeSuspend")
public final class DropSessionStore extends SuspendLambda implements Function2 {
    public final SessionManagerImpl manager;

    public DropSessionStore(SessionManagerImpl sessionManagerImpl, Continuation continuation) {
        super(2, continuation);
        this.manager = sessionManagerImpl;
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object obj, @NotNull Continuation continuation) {
        return new DropSessionStore(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DropSessionStore) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        Object value;
        SuspendKt.getCoroutineSuspended();
        ResultKt.throwOnFailure(obj);
        // The store is cleared before the flow is updated. A reader that sees the emptied flow
        // therefore never finds old sessions still persisted.
        this.manager.store.clear();
        MutableStateFlow sessionInfoFlow = this.manager.getSessionInfoFlow();
        // Retry until the previous sessions are cleared without a concurrent update in between
        do {
            value = sessionInfoFlow.getValue();
        } while (!sessionInfoFlow.compareAndSet(value, SessionInfo.copy((SessionInfo) value, null, null, EmptyLists.emptyList(), 3)));
        return Unit.INSTANCE;
    }
}
