package app.core;

/**
 * An error that carries the message to show to the user.
 */
public interface ErrorWithMessage {
    String getErrorMessage();
}
