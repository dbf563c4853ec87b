/*
 * Abstract settings base with a public proxy, read through a final getter, and maxAttempts, preset
 * to 4.
 */
package app.core;

import java.net.Proxy;

/**
 * Имеет {@link Proxy}.
 */
public abstract class ClientEngineConfig {
    public Proxy proxy;

    public int maxAttempts = 4;

    public final Proxy getProxy() {
        return proxy;
    }
}
