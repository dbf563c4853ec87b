/*
 * Builds the first value for the manager's session-info flow. It reads the current session count
 * from the tracker and asks the manager's store for that many latest sessions, then wraps the
 * result in a new MutableStateFlow.
 */
package com.appodeal.ads.utils.session;

import app.core.Lambda;
import app.core.StateFlowKt;

import kotlin.jvm.functions.Function0;

public final class SessionInfoFlowFactory extends Lambda implements Function0 {
    public final SessionManagerImpl manager;

    public SessionInfoFlowFactory(SessionManagerImpl sessionManagerImpl) {
        super(0);
        this.manager = sessionManagerImpl;
    }

    @Override
    public final Object invoke() {
        SessionManagerImpl sessionManagerImpl = this.manager;
        // The count is read from the flow's current value at the moment this runs. A later change
        // in the count does not reload this flow.
        return StateFlowKt.MutableStateFlow(sessionManagerImpl.store.lastSessions(((Number) sessionManagerImpl.tracker.getSessionCountFlow().getValue()).intValue()));
    }
}
