/*
 * Creates mutex instances and holds two named Symbol constants for shared use.
 */
package app.core;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.internal.Symbol;

public abstract class MutexFactory {

    public static final Symbol NO_OWNER = new Symbol("NO_OWNER");
    public static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");

    public static final Symbol getNoOwner() {
        return NO_OWNER;
    }

    public static final Mutex createMutex(boolean locked) {
        return new MutexImpl(locked);
    }

    /**
     * Default-argument bridge: when bit 0 of mask i is set, z becomes false before delegating, so
     * the mutex starts unlocked; obj plays no part.
     */
    public static Mutex createMutex$default(boolean z, int i, Object obj) {
        if ((i & 1) != 0) {
            z = false;
        }
        return createMutex(z);
    }

}
