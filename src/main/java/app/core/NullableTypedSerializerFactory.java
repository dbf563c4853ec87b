/*
 * A two-argument function that builds a nullable serializer for a generic class. It resolves a
 * serializer for each type argument against the module from SerializersModules.getModule, builds
 * the class serializer from those, and wraps it with BuiltinSerializers.nullable. Its INSTANCE
 * backs SerializerLookup's nullable typed cache.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public final class NullableTypedSerializerFactory extends Lambda implements Function2 {
    public static final NullableTypedSerializerFactory INSTANCE = new NullableTypedSerializerFactory();

    public NullableTypedSerializerFactory() {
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
        // Unresolved type arguments fail here with an exception, whereas a missing class
        // serializer further down yields null.
        Intrinsics.checkNotNull(serializers);
        KSerializer base = SerializerFactory.createSerializer(clazz, types, serializers);
        KSerializer nullable = base;
        if (nullable != null) {
            KSerializer result = BuiltinSerializers.nullable(nullable);
            if (result != null) {
                return result;
            }
        }

        return null;
    }
}
