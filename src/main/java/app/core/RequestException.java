package app.core;

/**
 * A request the server refused; carries the HTTP status.
 */
public class RequestException extends Exception {
    private final int code;

    public RequestException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
