/*
 * Carries a caller-supplied message on a MalformedInputException with input length zero, and
 * getMessage returns that message.
 */
package app.core;

import java.nio.charset.MalformedInputException;

public class MessageException extends MalformedInputException {
    public final String message;
    public MessageException(String message) {
        super( 0);
        this.message = message;
    }

    public String getMessage() {
        return  message;
    }
}
