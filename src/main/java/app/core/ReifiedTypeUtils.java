package app.core;

import java.lang.reflect.Type;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public abstract class ReifiedTypeUtils {
    public static final TypeInfo createTypeInfo(Type type, KClass kClass, KType kType) {
        Preconditions.checkNotNullParameter(type, "reifiedType");
        Preconditions.checkNotNullParameter(kClass, "kClass");
        return new TypeInfo(kClass, type, kType);
    }

    /**
     * The check goes through the Java class of type. A null value fails the precondition and never
     * returns false.
     */
    public static final boolean instanceOf(Object value, KClass type) {
        Preconditions.checkNotNullParameter(value, "<this>");
        Preconditions.checkNotNullParameter(type, "type");
        return JvmClassMapping.getJavaClass(type).isInstance(value);
    }
}
