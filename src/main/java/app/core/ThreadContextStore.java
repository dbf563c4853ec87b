/*
 * Holds a map in a volatile field that CURRENT_UPDATER can swap atomically, and lets callers read
 * it by key. It starts as Kotlin's empty map, so every lookup returns null until another map is
 * installed. A null key is rejected.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.jetbrains.annotations.NotNull;

public final class ThreadContextStore {
    public static final AtomicReferenceFieldUpdater CURRENT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(ThreadContextStore.class, Object.class, "current");

    @NotNull
    private volatile Object current = MapsKt.emptyMap();

    public final Object get(Object key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return ((Map) this.current).get(key);
    }
}
