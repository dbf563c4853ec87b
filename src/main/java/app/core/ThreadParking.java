/*
 * Parks the current thread for a bounded time, capping the requested nanoseconds before calling
 * LockSupport.parkNanos.
 */
package app.core;

import java.util.concurrent.locks.LockSupport;

public abstract class ThreadParking {
    public static void parkNanos(Object blocker, long nanos) {
        LockSupport.parkNanos(blocker, Math.min(nanos, 2147483647999999999L));
    }
}
