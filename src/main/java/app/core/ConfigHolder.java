package app.core;

import java.net.Proxy;

/**
 * The proxy the downloads go through, as the settings give it.
 */
public class ConfigHolder extends ProxyInfo {
    private final boolean enabled;

    public ConfigHolder(boolean enabled, String host, int port, boolean authEnabled, String username, String password) {
        super(host, port, authEnabled, username, password);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled && isValid();
    }

    public Proxy.Type getType() {
        return Proxy.Type.HTTP;
    }

    // The proxy host, as it shows in the messages of failed connections.
    public String getDomain() {
        return getHost();
    }
}
