package app.core;

import java.net.Proxy;

public class ProxyConnectionFactory {
    public final Proxy proxy;

    public ProxyConnectionFactory(Proxy proxy) {
        this.proxy = proxy;
    }

    /**
     * A new configuration is built from the defaults on every call.
     */
    public Cancelable createCall(HttpRequest2 request) {
        return newCall(request);
    }

    /**
     * A call of the request through this factory's proxy; none when the proxy is null.
     */
    public HttpCall newCall(HttpRequest2 request) {
        HttpCall call = new HttpCall(request, proxy);
        // A proxy of the settings that asks for a login gets the login of the settings.
        if (proxy != null) {
            ConfigHolder config = AppUtils.getProxyConfig();
            if (config != null && config.isAuthEnabled() && config.getUsername() != null && config.getUsername().length() > 0) {
                call.setProxyCredentials(config.getUsername(), config.getPassword());
            }
        }
        return call;
    }
}
