/*
 * Input error for an unrecognised field, built either from a message or from a field index.
 */
package app.core;

public final class UnknownFieldException extends InvalidInputException {
    public UnknownFieldException(String str) {
        super(str);
    }

    public UnknownFieldException(int i) {
        this("An unknown field for index " + i);
    }
}
