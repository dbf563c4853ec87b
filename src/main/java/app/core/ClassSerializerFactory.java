/*
 * A one-argument function that turns a KClass into a serializer by calling
 * SerializerFactory.createClassSerializer. Its shared INSTANCE is the factory behind
 * SerializerLookup's non-nullable class cache.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public final class ClassSerializerFactory extends Lambda implements Function1 {
    public static final ClassSerializerFactory INSTANCE = new ClassSerializerFactory();

    public ClassSerializerFactory() {
        super(1);
    }

    @Override
    public Object invoke(Object it) {
        return create((KClass) it);
    }

    public final KSerializer create(KClass it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return SerializerFactory.createClassSerializer(it);
    }
}
