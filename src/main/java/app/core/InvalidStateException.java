package app.core;

/**
 * Unchecked, being an IllegalStateException subtype, so callers need not declare it.
 */
public class InvalidStateException  extends IllegalStateException {

    public InvalidStateException(String msg) {
        super(msg);
    }

}
