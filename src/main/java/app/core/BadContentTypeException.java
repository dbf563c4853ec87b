/*
 * Checked exception whose message puts a fixed Content-Type prefix before the text.
 */
package app.core;

public final class BadContentTypeException extends Exception {
    public BadContentTypeException(String str) {
        super("Bad Content-Type format: " + str);
    }
}
