package app.core;

/**
 * Receives a total count plus parsed network, cosmetic and host filter entries.
 */
public interface FilterCallback {

    void totalCount(int count);

    void processNetworkFilter(String filter);

    void processCosmeticFilter(String filter);

    void processNetworkHost(String host);
}
