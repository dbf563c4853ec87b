/*
 * Tracks routes that failed so callers can postpone them, and a later successful connection
 * removes the route. Every method locks the instance.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedHashSet;
import java.util.Set;

public final class RouteDatabase {
    /**
     * Duplicates collapse, so two failures followed by one connected call leave the route no
     * longer postponed.
     */
    public final Set failedRoutes = new LinkedHashSet<>();

    public final synchronized void failed(Route route) {
        Intrinsics.checkNotNullParameter(route, "failedRoute");
        this.failedRoutes.add(route);
    }

    public final synchronized void connected(Route route) {
        Intrinsics.checkNotNullParameter(route, "route");
        this.failedRoutes.remove(route);
    }

    public final synchronized boolean shouldPostpone(Route route) {
        Intrinsics.checkNotNullParameter(route, "route");
        return this.failedRoutes.contains(route);
    }
}
