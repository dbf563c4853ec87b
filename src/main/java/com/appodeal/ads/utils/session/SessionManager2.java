/*
 * Extends the session tracker with manager-level access: registering lifecycle callbacks, dropping
 * stored sessions, and reading session info as a mutable flow or a single value.
 */
package com.appodeal.ads.utils.session;

import com.appodeal.ads.modules.common.internal.context.ActivityProvider;

import app.core.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionManager2 extends SessionTracker {

    void addLifecycleCallback(@NotNull ActivityProvider.LifecycleCallback lifecycleCallback);

    @Nullable
    Unit dropSessions(@NotNull Continuation continuation);

    @NotNull
    MutableStateFlow getSessionInfoFlow();

    @Nullable
    SessionInfo getSessionInfo();
}
