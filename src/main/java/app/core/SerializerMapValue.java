/*
 * A ClassValue that lazily gives each class its own empty ConcurrentMapHolder, made on the first
 * lookup for that class.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class SerializerMapValue extends ClassValue {
    @Override
    public ConcurrentMapHolder computeValue(Class type) {
        Intrinsics.checkNotNullParameter(type, "type");
        return new ConcurrentMapHolder();
    }
}
