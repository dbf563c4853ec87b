/*
 * Turns a Request into a Response, or signals failure with ResultException.
 */
package app.core;

public interface RequestHandler2 {
    Response handle(Request request) throws ResultException;
}
