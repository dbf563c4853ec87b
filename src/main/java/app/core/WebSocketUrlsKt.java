/*
 * Scheme tests for parsed URLs using exact, case-sensitive matches; a null scheme yields false.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class WebSocketUrlsKt {
    public static final boolean isWebSocket(ParsedUrl parsedUrl) {
        Intrinsics.checkNotNullParameter(parsedUrl, "<this>");
        // True for "ws" and "wss"; "http" or "WS" give false.
        return Intrinsics.areEqual(parsedUrl.getScheme(), "ws") || Intrinsics.areEqual(parsedUrl.getScheme(), "wss");
    }

    public static final boolean isSecure(ParsedUrl parsedUrl) {
        Intrinsics.checkNotNullParameter(parsedUrl, "<this>");
        // True for "https" and "wss", so secure WebSockets count as both secure and WebSocket.
        return Intrinsics.areEqual(parsedUrl.getScheme(), "https") || Intrinsics.areEqual(parsedUrl.getScheme(), "wss");
    }
}
