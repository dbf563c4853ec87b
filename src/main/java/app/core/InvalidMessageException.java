/*
 * Checked Throwable subclass whose message must not be null, though the null check runs only after
 * the superclass constructor.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidMessageException extends Throwable {
    public InvalidMessageException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
