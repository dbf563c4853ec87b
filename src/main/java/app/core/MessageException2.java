package app.core;

/**
 * Message is required to be non-null and is checked before construction completes.
 */
public final class MessageException2 extends MessageException {
    public MessageException2(String message) {
        super(requireMessage(message));
    }

    // Validates the argument before the superclass constructor runs
    private static String requireMessage(String message) {
        Checks.checkNotNullParameter(message, "message");
        return message;
    }
}
