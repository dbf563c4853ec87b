/*
 * A checked exception that can carry a Response and a mutable timestamp. context is null unless
 * the Response constructor is used, and timestamp starts at 0.
 */
package app.core;

public class ResultException extends Exception {
    public final Response context;
    public long timestamp;

    public ResultException() {
        context = null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ResultException(Response context) {
        this.context = context;
    }

    public ResultException(String message) {
        super(message);
        context = null;
    }

    public ResultException(Throwable cause) {
        super(cause);
        context = null;
    }
}
