/*
 * Writes one session's identity and start and uptime values into a JSON object builder under fixed
 * keys. It is used as the body of a builder lambda, and the receiver arrives as the argument.
 * Resume times and the impression count are not written.
 */
package com.appodeal.ads.utils.session;

import com.appodeal.ads.ext.JsonObjectBuilder;

import app.core.Lambda;
import app.core.Preconditions2;
import app.core.Unit;

import kotlin.jvm.functions.Function1;

public final class SessionJsonMapper extends Lambda implements Function1 {
    public final Session session;

    public SessionJsonMapper(Session session) {
        super(1);
        this.session = session;
    }

    @Override
    public final Object invoke(Object obj) {
        JsonObjectBuilder JsonObject = (JsonObjectBuilder) obj;
        // The argument is the builder being filled in. A null receiver fails here before any key
        // is written.
        Preconditions2.checkNotNullParameter(JsonObject, "$this$jsonObject");
        Session session = this.session;
        JsonObject.hasValue("session_uuid", session.sessionUuid);
        JsonObject.hasValue("session_id", session.sessionId);
        // Each time is written in two forms: the plain key holds the wall-clock value, and the key
        // ending in _m holds the monotonic one.
        JsonObject.hasValue("session_uptime", session.sessionUptimeMs);
        JsonObject.hasValue("session_uptime_m", session.sessionUptimeMonoMs);
        JsonObject.hasValue("session_start_ts", session.sessionStartTimeMs);
        JsonObject.hasValue("session_start_ts_m", session.sessionStartTimeMonoMs);
        return Unit.INSTANCE;
    }
}
