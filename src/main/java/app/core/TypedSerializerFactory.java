/*
 * A two-argument function that resolves a serializer for each type argument against the module
 * from SerializersModules.getModule. It then builds the generic class's serializer from the class,
 * the types and those serializers. Its INSTANCE backs SerializerLookup's non-nullable typed cache.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public final class TypedSerializerFactory extends Lambda implements Function2 {
    public static final TypedSerializerFactory INSTANCE = new TypedSerializerFactory();

    public TypedSerializerFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object clazz, Object types) {
        return create((KClass) clazz, (List) types);
    }

    public final KSerializer<Object> create(KClass clazz, List types) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(types, "types");
        List serializers = SerializerFactory.resolveTypeArguments(SerializersModules.getModule(), types, true);
        // Unresolved type arguments fail here with an exception rather than yielding a null
        // serializer.
        Intrinsics.checkNotNull(serializers);
        return SerializerFactory.createSerializer(clazz, types, serializers);
    }
}
