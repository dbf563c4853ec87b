/*
 * Exception for a URL string that could not be parsed; it keeps the cause, and its message is the
 * prefix "Fail to parse url: " followed by the input.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class UrlParseException extends IllegalStateException {
    public UrlParseException(String urlString, Throwable cause) {
        super("Fail to parse url: " + urlString, cause);
        // These null checks run only after super has already built the message.
        Intrinsics.checkNotNullParameter(urlString, "urlString");
        Intrinsics.checkNotNullParameter(cause, "cause");
    }
}
