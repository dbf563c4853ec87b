/*
 * Caches computed serializer results per class and per type-argument list. A ClassValue supplies
 * each class with its own concurrent map, keyed by the types list. On a miss, the compute function
 * runs, and its serializer or thrown failure is wrapped as a Result and stored. A failure is
 * therefore cached and not retried on later lookups.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public final class ClassValueSerializerCache implements SerializerCache {
    public ClassValueSerializerCache(Function2 compute) {
        Intrinsics.checkNotNullParameter(compute, "compute");
        this.compute = compute;
        this.serializers = createSerializers();
    }

    public final Function2 compute;
    public final SerializerMapValue serializers;

    public final SerializerMapValue createSerializers() {
        return new SerializerMapValue();
    }

    @Override
    public Object get(KClass key, List types) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(types, "types");
        // Getting the ClassValue entry for the Java class creates an empty holder on that class's
        // first lookup.
        ConcurrentHashMap map = ConcurrentMapHolder.access$getMap((ConcurrentMapHolder) this.serializers.get(JvmClassMapping.getJavaClass(key)));
        Object value = map.get(types);
        if (value == null) {
            Result.Companion companion;
            Object obj;
            try {
                companion = Result.Companion;
                // The caught Throwable below becomes a failed Result instead of propagating.
                obj = Result.constructorImpl((KSerializer)this.compute.invoke(key, types));
            } catch (Throwable th) {
                companion = Result.Companion;
                obj = Result.constructorImpl(Result2.createFailure(th));
            }
            Result boxed = Result.box(obj);
            // When two threads miss at once, both may compute, but the value stored first is
            // returned to both.
            Object putIfAbsent = map.putIfAbsent(types, boxed);
            if (putIfAbsent == null) {
                putIfAbsent = boxed;
            }
            value = putIfAbsent;
        }

        Intrinsics.checkNotNullExpressionValue(value, "serializers.getOrPut(typ\u2026 { producer() }\n        }");
        // The returned Result holds either the serializer or the captured failure.
        return ((Result)value).unbox();
    }
}
