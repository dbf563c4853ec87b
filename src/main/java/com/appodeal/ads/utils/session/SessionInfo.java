/*
 * Combines the app-wide times, the active session and the list of earlier sessions into one
 * immutable value. This is what the session-info flow holds. copy replaces chosen parts using a
 * bit mask, and the two calculate methods derive average uptime per session, counting the active
 * session's time since it last resumed.
 */
package com.appodeal.ads.utils.session;

import android.os.SystemClock;

import app.core.Preconditions2;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SessionInfo {

    @NotNull
    public final AppTimes appTimes;

    @NotNull
    public final Session activeSession;

    @NotNull
    public final List<Session> previousSessions;

    // Each set bit of mask keeps the original value of the matching field
    public static SessionInfo copy(SessionInfo sessionInfo, AppTimes appTimes, Session session, List list, int mask) {
        AppTimes resolvedAppTimes;
        Session resolvedSession;
        List<Session> resolvedSessions;
        if ((mask & 1) != 0) {
            resolvedAppTimes = sessionInfo.appTimes;
        } else {
            resolvedAppTimes = appTimes;
        }
        if ((mask & 2) != 0) {
            resolvedSession = sessionInfo.activeSession;
        } else {
            resolvedSession = session;
        }
        if ((mask & 4) != 0) {
            resolvedSessions = sessionInfo.previousSessions;
        } else {
            resolvedSessions = list;
        }
        // The null checks run after the choice is made, so a null argument is accepted when its
        // bit says to keep the original.
        Preconditions2.checkNotNullParameter(resolvedAppTimes, "appTimes");
        Preconditions2.checkNotNullParameter(resolvedSession, "activeSession");
        Preconditions2.checkNotNullParameter(resolvedSessions, "previousSessions");
        return new SessionInfo(resolvedAppTimes, resolvedSession, resolvedSessions);
    }

    /**
     * Result = (stored uptime + time since resume) / session count. Time since resume is added
     * only when resumeTimeMs is non-zero. For example, a stored 60000 ms, a resume 30000 ms ago
     * and 3 sessions give 30000.
     */
    public final long calculateAppUptimeMs() {
        Long value;
        AppTimes appTimes = this.appTimes;
        // A session count of zero returns 0 at once, which keeps the division below from dividing
        // by zero.
        if (appTimes.sessionsAmount == 0) {
            value = 0L;
        } else {
            value = null;
        }
        if (value != null) {
            return value.longValue();
        }
        return (appTimes.appUptimeMs + (this.activeSession.resumeTimeMs != 0 ? System.currentTimeMillis() - this.activeSession.resumeTimeMs : 0L)) / appTimes.sessionsAmount;
    }

    /**
     * This mirrors calculateAppUptimeMs but uses the monotonic fields and
     * SystemClock.elapsedRealtime. Monotonic time does not move when the wall clock is changed.
     */
    public final long calculateAppUptimeMonoMs() {
        Long value;
        AppTimes appTimes = this.appTimes;
        if (appTimes.sessionsAmount == 0) {
            value = 0L;
        } else {
            value = null;
        }
        if (value != null) {
            return value.longValue();
        }
        // The monotonic stored uptime and resume time are combined with elapsedRealtime, never
        // with the wall clock.
        return (appTimes.appUptimeMonoMs + (this.activeSession.resumeTimeMonoMs != 0 ? SystemClock.elapsedRealtime() - this.activeSession.resumeTimeMonoMs : 0L)) / appTimes.sessionsAmount;
    }

    public SessionInfo(@NotNull AppTimes appTimes, @NotNull Session session, @NotNull List<Session> list) {
        Preconditions2.checkNotNullParameter(appTimes, "appTimes");
        Preconditions2.checkNotNullParameter(session, "activeSession");
        Preconditions2.checkNotNullParameter(list, "previousSessions");
        this.appTimes = appTimes;
        this.activeSession = session;
        this.previousSessions = list;
    }

    @Override // java.lang.Object
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionInfo)) {
            return false;
        }
        SessionInfo sessionInfo = (SessionInfo) obj;
        return Preconditions2.areEqual(this.appTimes, sessionInfo.appTimes) && Preconditions2.areEqual(this.activeSession, sessionInfo.activeSession) && Preconditions2.areEqual(this.previousSessions, sessionInfo.previousSessions);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // This uses the three parts' own hashCodes with multiplier 31, matching the three parts
        // compared in equals.
        return this.previousSessions.hashCode() + ((this.activeSession.hashCode() + (this.appTimes.hashCode() * 31)) * 31);
    }

    @Override // java.lang.Object
    @NotNull
    public final String toString() {
        return "SessionInfo(appTimes=" + this.appTimes + ", activeSession=" + this.activeSession + ", previousSessions=" + this.previousSessions + ')';
    }
}
