/*
 * A client call whose response and request data are rebuilt from an earlier call. The request data
 * uses the supplied content channel.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a call that was replayed from an earlier call.
 */
public final class ReplayedCall extends HttpClientCall {
    public ReplayedCall(HttpClient2 client, ByteChannel content, HttpClientCall originCall) {
        super(client);
        Intrinsics.checkNotNullParameter(client, "client");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(originCall, "originCall");

        // Both wrappers receive this call, so the replayed response and request point back to the
        // new call rather than the origin.
        setResponse(new ReplayedResponse(this, originCall.getResponse()));
        setRequestData(new ReplayedRequestData(this, content, originCall.getRequestData()));
    }
}
