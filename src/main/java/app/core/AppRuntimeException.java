/*
 * Unchecked exception that carries only a message, passed straight to RuntimeException.
 */
package app.core;

public class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(String str) {
        super(str);
    }
}
