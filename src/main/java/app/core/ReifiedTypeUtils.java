/*
 * Small static helpers for Kotlin type metadata: one bundles a Java Type with its KClass and
 * optional KType into a TypeInfo, and the other tests an object against a KClass through its Java
 * class.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.lang.reflect.Type;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public abstract class ReifiedTypeUtils {
    public static final TypeInfo createTypeInfo(Type type, KClass kClass, KType kType) {
        Intrinsics.checkNotNullParameter(type, "reifiedType");
        Intrinsics.checkNotNullParameter(kClass, "kClass");
        return new TypeInfo(kClass, type, kType);
    }

    public static final boolean instanceOf(Object value, KClass type) {
        Intrinsics.checkNotNullParameter(value, "<this>");
        Intrinsics.checkNotNullParameter(type, "type");
        return JvmClassMapping.getJavaClass(type).isInstance(value);
    }
}
