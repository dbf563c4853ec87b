/*
 * Receives parsed filter-list items: a total count plus network filters, cosmetic filters and
 * network hosts, and any of these methods may throw.
 */
package app.core;

public interface FilterCallback {

    void totalCount(int count) throws Exception;

    void processNetworkFilter(String filter) throws Exception;

    void processCosmeticFilter(String filter) throws Exception;

    void processNetworkHost(String host) throws Exception;
}
