/*
 * Unchecked IllegalArgumentException built from a message, optionally with the underlying cause.
 */
package app.core;

public class InvalidInputException extends IllegalArgumentException {

    public InvalidInputException(String str) {
        super(str);
    }

    public InvalidInputException(String str, Throwable th) {
        super(str, th);
    }
}
