/*
 * A process-wide singleton that exposes session tracking by passing every call to one
 * SessionManagerImpl. The tracker-level calls (start and end a session, read the count and update
 * flows, update interval, clearing the store, loading from JSON) go to that manager's tracker.
 * Session info, dropping sessions and lifecycle callbacks go to the manager itself. Because every
 * caller shares the one instance, they all see the same state flows and the same stored sessions.
 */
package com.appodeal.ads.utils.session;

import com.appodeal.ads.context.InternalContext;
import com.appodeal.ads.modules.common.internal.context.ActivityProvider;
import com.appodeal.ads.storage.KeyValueStorage;

import app.core.AttributeKey;
import app.core.DispatcherProvider;
import app.core.Preconditions2;
import app.core.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class DefaultSessionManager implements SessionManager2 {

    /**
     * This single shared instance is what keeps all callers on one manager, one coroutine scope
     * and one store.
     */
    @NotNull
    public static final DefaultSessionManager instance = new DefaultSessionManager();

    /**
     * The manager runs its coroutines on the default dispatcher, with an AttributeKey naming the
     * scope. Its sessions are persisted through a SessionStoreImpl backed by the shared
     * KeyValueStorage, wrapped in a SessionsInteractorImpl.
     */
    public final SessionManagerImpl manager = new SessionManagerImpl(CoroutineScopeKt.CoroutineScope(DispatcherProvider.getDefault().plus(new AttributeKey("ApdSessionManager"))),
            InternalContext.instance, new SessionsInteractorImpl(new SessionStoreImpl(KeyValueStorage.instance)));

    @Override // com.appodeal.ads.utils.session.SessionManager2
    @Nullable
    public Unit dropSessions(@NotNull Continuation continuation) {
        return this.manager.dropSessions(continuation);
    }

    @Override // com.appodeal.ads.utils.session.SessionManager2
    @NotNull
    public MutableStateFlow getSessionInfoFlow() {
        // This returns the manager's live, mutable flow, not a copy. Any writer should change it
        // with compareAndSet loops, the way the store-dropping and size-trimming coroutines do, so
        // that concurrent updates are not lost.
        return this.manager.stateFlow;
    }

    @Override // com.appodeal.ads.utils.session.SessionTracker
    @NotNull
    public StateFlow getSessionCountFlow() {
        return this.manager.tracker.getSessionCountFlow();
    }

    @Override // com.appodeal.ads.utils.session.SessionTracker
    public void startSession() {
        this.manager.tracker.startSession();
    }

    @Override // com.appodeal.ads.utils.session.SessionTracker
    public long getUpdateInterval() {
        return this.manager.tracker.getUpdateInterval();
    }

    @Override // com.appodeal.ads.utils.session.SessionTracker
    @NotNull
    public StateFlow getSessionUpdateFlow() {
        return this.manager.tracker.getSessionUpdateFlow();
    }

    @Override // com.appodeal.ads.utils.session.SessionTracker
    public void endSession() {
        this.manager.tracker.endSession();
    }

    @Override // com.appodeal.ads.utils.session.SessionManager2
    public void addLifecycleCallback(@NotNull ActivityProvider.LifecycleCallback lifecycleCallback) {
        // The null check runs before delegating, so a null callback fails here rather than inside
        // the manager.
        Preconditions2.checkNotNullParameter(lifecycleCallback, "lifecycleCallback");
        this.manager.addLifecycleCallback(lifecycleCallback);
    }

    @Override // com.appodeal.ads.utils.session.SessionTracker
    public void clearSessionStore() {
        this.manager.tracker.clearSessionStore();
    }

    @Override // com.appodeal.ads.utils.session.SessionTracker
    public void loadFromJson(@NotNull JSONObject jsonObject) {
        // As with the callback, a null JSON object is rejected before it reaches the tracker.
        Preconditions2.checkNotNullParameter(jsonObject, "jsonObject");
        this.manager.tracker.loadFromJson(jsonObject);
    }

    @Override // com.appodeal.ads.utils.session.SessionManager2
    @Nullable
    public SessionInfo getSessionInfo() {
        return this.manager.getSessionInfo();
    }
}
