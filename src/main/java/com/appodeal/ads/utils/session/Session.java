/*
 * An immutable record of one session: its id and UUID, start times, uptime, resume times and
 * impression count. Each time value appears in a wall-clock form and a monotonic form. copy builds
 * a changed instance using a bit mask. equals, hashCode and toString all cover the same nine
 * fields.
 */
package com.appodeal.ads.utils.session;

import com.appodeal.ads.initializing.StringHash;
import com.appodeal.ads.networking.LongHash;

import app.core.Preconditions2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Session {

    public final int sessionId;

    @NotNull
    public final String sessionUuid;
    public final long sessionStartTimeMs;
    public final long sessionStartTimeMonoMs;
    public final long sessionUptimeMs;
    public final long sessionUptimeMonoMs;
    public final long resumeTimeMs;
    public final long resumeTimeMonoMs;
    public final long impressionsCount;

    // Each set bit of mask keeps the original value of the matching field
    public static Session copy(Session session, long sessionUptimeMs, long sessionUptimeMonoMs, long resumeTimeMs, long resumeTimeMonoMs, long impressionsCount, int mask) {
        long id;
        int sessionId;
        String uuid;
        long startTimeMs;
        long startTimeMonoMs;
        long uptimeMs;
        if ((mask & 1) != 0) {
            id = session.sessionId;
        } else {
            id = 0;
        }
        if ((mask & 2) != 0) {
            // The id is widened to a long above and narrowed back here. An int sessionId goes
            // through unchanged.
            sessionId = (int) id;
            uuid = session.sessionUuid;
        } else {
            sessionId = (int) id;
            uuid = null;
        }
        if ((mask & 4) != 0) {
            startTimeMs = session.sessionStartTimeMs;
        } else {
            startTimeMs = 0;
        }
        if ((mask & 8) != 0) {
            startTimeMonoMs = session.sessionStartTimeMonoMs;
        } else {
            startTimeMonoMs = 0;
        }
        if ((mask & 16) != 0) {
            uptimeMs = session.sessionUptimeMs;
        } else {
            uptimeMs = sessionUptimeMs;
        }
        // The last four fields are chosen inline with bits 32, 64, 128 and 256, following the same
        // keep-when-set rule.
        return new Session(sessionId, uuid, startTimeMs, startTimeMonoMs, uptimeMs, (mask & 32) != 0 ? session.sessionUptimeMonoMs : sessionUptimeMonoMs, (mask & 64) != 0 ? session.resumeTimeMs : resumeTimeMs, (mask & 128) != 0 ? session.resumeTimeMonoMs : resumeTimeMonoMs, (mask & 256) != 0 ? session.impressionsCount : impressionsCount);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The id is hashed first, then the UUID, then each time field in declaration order.
        // impressionsCount is added last.
        int iHashCode = Integer.hashCode(this.sessionId) * 31;
        return Long.hashCode(this.impressionsCount) + LongHash.combine(this.resumeTimeMonoMs, LongHash.combine(this.resumeTimeMs, LongHash.combine(this.sessionUptimeMonoMs, LongHash.combine(this.sessionUptimeMs, LongHash.combine(this.sessionStartTimeMonoMs, LongHash.combine(this.sessionStartTimeMs, StringHash.combine(this.sessionUuid, iHashCode, 31), 31), 31), 31), 31), 31), 31);
    }

    public Session(int sessionId, @NotNull String sessionUuid, long sessionStartTimeMs, long sessionStartTimeMonoMs, long sessionUptimeMs, long sessionUptimeMonoMs, long resumeTimeMs, long resumeTimeMonoMs, long impressionsCount) {
        this.sessionId = sessionId;
        this.sessionUuid = sessionUuid;
        this.sessionStartTimeMs = sessionStartTimeMs;
        this.sessionStartTimeMonoMs = sessionStartTimeMonoMs;
        this.sessionUptimeMs = sessionUptimeMs;
        this.sessionUptimeMonoMs = sessionUptimeMonoMs;
        this.resumeTimeMs = resumeTimeMs;
        this.resumeTimeMonoMs = resumeTimeMonoMs;
        this.impressionsCount = impressionsCount;
    }

    @Override // java.lang.Object
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Session)) {
            return false;
        }
        Session session = (Session) obj;
        // The UUID is compared with areEqual, not ==, so two distinct String objects with the same
        // text still count as equal.
        if (this.sessionId != session.sessionId || !Preconditions2.areEqual(this.sessionUuid, session.sessionUuid) || this.sessionStartTimeMs != session.sessionStartTimeMs || this.sessionStartTimeMonoMs != session.sessionStartTimeMonoMs || this.sessionUptimeMs != session.sessionUptimeMs || this.sessionUptimeMonoMs != session.sessionUptimeMonoMs || this.resumeTimeMs != session.resumeTimeMs || this.resumeTimeMonoMs != session.resumeTimeMonoMs || this.impressionsCount != session.impressionsCount) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    @NotNull
    public final String toString() {
        // The output lists every field in declaration order, the same order equals checks them.
        StringBuilder sb = new StringBuilder("Session(sessionId=");
        sb.append(this.sessionId);
        sb.append(", sessionUuid=");
        sb.append(this.sessionUuid);
        sb.append(", sessionStartTimeMs=");
        sb.append(this.sessionStartTimeMs);
        sb.append(", sessionStartTimeMonoMs=");
        sb.append(this.sessionStartTimeMonoMs);
        sb.append(", sessionUptimeMs=");
        sb.append(this.sessionUptimeMs);
        sb.append(", sessionUptimeMonoMs=");
        sb.append(this.sessionUptimeMonoMs);
        sb.append(", resumeTimeMs=");
        sb.append(this.resumeTimeMs);
        sb.append(", resumeTimeMonoMs=");
        sb.append(this.resumeTimeMonoMs);
        sb.append(", impressionsCount=");
        sb.append(this.impressionsCount);
        sb.append(')');
        return sb.toString();
    }
}
