/*
 * Supplies a HeaderSet on demand to whoever holds the provider.
 */
package app.core;

public interface HeadersProvider {
    HeaderSet getHeaders();
}
