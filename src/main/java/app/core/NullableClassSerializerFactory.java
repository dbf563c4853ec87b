/*
 * A one-argument function that builds a KClass's serializer through
 * SerializerFactory.createClassSerializer and wraps it with BuiltinSerializers.nullable. Its
 * INSTANCE backs SerializerLookup's nullable class cache.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public final class NullableClassSerializerFactory extends Lambda implements Function1 {
    public static final NullableClassSerializerFactory INSTANCE = new NullableClassSerializerFactory();

    public NullableClassSerializerFactory() {
        super(1);
    }

    @Override
    public Object invoke(Object it) {
        return create((KClass) it);
    }

    public final KSerializer<Object> create(KClass it) {
        Intrinsics.checkNotNullParameter(it, "it");
        KSerializer base = SerializerFactory.createClassSerializer(it);
        KSerializer nullable = base;
        // When no class serializer is found, or wrapping yields null, the function returns null
        // instead of throwing.
        if (nullable != null) {
            KSerializer result = BuiltinSerializers.nullable(nullable);
            if (result != null) {
                return result;
            }
        }

        return null;
    }
}
