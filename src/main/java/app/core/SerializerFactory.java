/*
 * Static entry points for finding kotlinx.serialization KSerializer instances by Kotlin class, by
 * type within a SerializerModule, or by class with type arguments. Each forwards its arguments
 * unchanged to SerializerResolver and returns its result.
 */
package app.core;

import java.util.List;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import kotlinx.serialization.KSerializer;

public abstract class SerializerFactory {
    public static final List listSerializers(SerializerModule module, List typeArguments, boolean failOnMissing) {
        return SerializerResolver.listSerializers(module, typeArguments, failOnMissing);
    }

    public static final KSerializer serializer(KClass kClass) {
        return SerializerResolver.serializer(kClass);
    }

    public static final KSerializer serializer(SerializerModule module, KType type) {
        return SerializerResolver.serializer(module, type);
    }

    public static final KSerializer serializer(KClass kClass, List typeArguments, List argumentSerializers) {
        return SerializerResolver.serializer(kClass, typeArguments, argumentSerializers);
    }

    public static final KSerializer serializerOrNull(SerializerModule module, KType type) {
        return SerializerResolver.serializerOrNull(module, type);
    }
}
