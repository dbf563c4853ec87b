package app.core;

public abstract class WebSocketUrlsKt {
    /**
     * True only for the ws and wss schemes; http and https give false.
     */
    public static final boolean isWebSocket(ParsedUrl parsedUrl) {
        Preconditions2.checkNotNullParameter(parsedUrl, "<this>");
        return Preconditions2.areEqual(parsedUrl.getScheme(), "ws") || Preconditions2.areEqual(parsedUrl.getScheme(), "wss");
    }

    /**
     * Secure means https or wss; http and ws give false.
     */
    public static final boolean isSecure(ParsedUrl parsedUrl) {
        Preconditions2.checkNotNullParameter(parsedUrl, "<this>");
        return Preconditions2.areEqual(parsedUrl.getScheme(), "https") || Preconditions2.areEqual(parsedUrl.getScheme(), "wss");
    }
}
