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
        return new HttpResponse(request, AppUtils.wrap(AppUtils.getDefault()).build(), proxy);
    }
}
