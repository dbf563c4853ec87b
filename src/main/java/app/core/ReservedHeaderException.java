/*
 * Signals an attempt to set a header the engine controls, naming it in the message; a null name
 * fails Kotlin's not-null parameter check before the message is built.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class ReservedHeaderException extends IllegalArgumentException {
    public ReservedHeaderException(String headerName) {
        super(buildMessage(headerName));
    }

    private static String buildMessage(String headerName) {
        Intrinsics.checkNotNullParameter(headerName, "header");
        return "Header(s) " + headerName + " are controlled by the engine and cannot be set explicitly";
    }
}
