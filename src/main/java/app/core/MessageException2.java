package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * Message is required to be non-null and is checked before construction completes.
 */
public final class MessageException2 extends MessageException {
    public MessageException2(String message) {
        super(requireMessage(message));
    }

    // Validates the argument before the superclass constructor runs
    private static String requireMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        return message;
    }
}
