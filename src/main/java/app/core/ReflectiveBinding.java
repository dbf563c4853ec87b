/*
 * Abstract ReflectiveAccessor subclass whose constructor passes all five arguments through
 * unchanged.
 */
package app.core;

public abstract class ReflectiveBinding extends ReflectiveAccessor {

    public ReflectiveBinding(Object obj, Class<?> declaringClass, String fieldName, String fieldType, int memberTypes) {
        super(obj, declaringClass, fieldName, fieldType, memberTypes);
    }
}
