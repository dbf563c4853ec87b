/*
 * Wraps a ConnectionPool as a fixed delegate, either passed in directly or built with the shared
 * log registry, an idle limit and a keep-alive duration.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.TimeUnit;

public final class ConnectionPoolHolder {

    public ConnectionPoolHolder(ConnectionPool delegate) {
        super();
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
    }

    public final ConnectionPool getDelegate() {
        return this.delegate;
    }

    public ConnectionPoolHolder(int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
        this(new ConnectionPool(LogRegistry.INSTANCE, maxIdleConnections, keepAliveDuration, timeUnit));
        // This null check can only run after the pool is built, since the delegating this(...)
        // call must come first.
        Intrinsics.checkNotNullParameter(timeUnit, "timeUnit");
    }

    public ConnectionPoolHolder() {
        // Defaults: 5 idle connections, kept alive for 5 minutes.
        this(5, 5L, TimeUnit.MINUTES);
    }

    public final ConnectionPool delegate;
}
