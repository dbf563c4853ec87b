package app.core;

public final class InvalidMessageException extends Throwable {
    public InvalidMessageException(String message) {
        super(message);
        // A null message is rejected, but only after super has received it.
        Checks.checkNotNullParameter(message, "message");
    }
}
