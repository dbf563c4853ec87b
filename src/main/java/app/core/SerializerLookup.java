/*
 * Entry point that chooses among four caches, built once at class load from the four factory
 * functions. Two are keyed by class alone and two by class plus type-argument list, and each pair
 * is split by whether the result must accept null.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public abstract class SerializerLookup {
    public static final Cache classCache = ClassValueSupport.createCache(ClassSerializerFactory.INSTANCE);
    public static final Cache nullableClassCache = ClassValueSupport.createCache(NullableClassSerializerFactory.INSTANCE);
    public static final TypedCache typedCache = ClassValueSupport.createTypedCache(TypedSerializerFactory.INSTANCE);
    public static final TypedCache nullableTypedCache = ClassValueSupport.createTypedCache(NullableTypedSerializerFactory.INSTANCE);

    /**
     * Returns Object rather than KSerializer, so callers cast the result themselves.
     */
    public static final Object typedSerializer(KClass clazz, List types, boolean nullable) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(types, "types");
        return !nullable ? typedCache.get(clazz, types) : nullableTypedCache.get(clazz, types);
    }

    /**
     * Counterpart for non-generic classes: the lookup uses the class alone, and nullable picks the
     * wrapped variant.
     */
    public static final KSerializer serializer(KClass clazz, boolean nullable) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        KSerializer serializer;
        if (!nullable) {
            serializer = classCache.get(clazz);
            if (serializer == null) {
                serializer = null;
            }
        } else {
            serializer = nullableClassCache.get(clazz);
        }
        return serializer;
    }
}
