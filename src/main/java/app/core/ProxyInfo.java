/*
 * Holds the proxy values read from the settings as an immutable, serializable record, and isValid
 * tells whether host and port are usable. Username and password are kept even when authEnabled is
 * false.
 */
package app.core;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The proxy of the settings: host, port and optional login.
 */
public class ProxyInfo implements Serializable {

    private final String host;
    private final int port;
    private final boolean authEnabled;
    private final String username;
    private final String password;

    public ProxyInfo(String host, int port, boolean authEnabled, String username, String password) {
        this.host = host;
        this.port = port;
        this.authEnabled = authEnabled;
        this.username = username;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isAuthEnabled() {
        return authEnabled;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /** A host and a port in 1..65535. */
    public boolean isValid() {
        // Fails for a null or empty host, and for port 0, negative ports and ports from 65536
        // upward.
        return !TextUtils.isEmpty(host) && port > 0 && port <= 65535;
    }
}
