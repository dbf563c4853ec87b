/*
 * Kotlin property reference whose get and set call the reflected getter and setter with the
 * receiver. The first constructor takes the Java class from the declaration container and passes
 * flag 1 when the owner is not a KClass, otherwise 0.
 */
package app.core;

import kotlin.jvm.internal.CallableReference;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;

public class PropertyAccessor extends PropertyReferenceBase {
    public PropertyAccessor(KDeclarationContainer owner, String name, String signature) {
        super(CallableReference.NO_RECEIVER, ((ClassBasedDeclarationContainer) owner).getJClass(), name, signature, !(owner instanceof KClass) ? 1 : 0);
    }

    @Override
    public Object get(Object receiver) {
        return getGetter().call(receiver);
    }

    @Override
    public void set(Object receiver, Object value) {
        getSetter().call(receiver, value);
    }

    public PropertyAccessor(Class owner, String name, String signature, int flags) {
        super(CallableReference.NO_RECEIVER, owner, name, signature, flags);
    }
}
