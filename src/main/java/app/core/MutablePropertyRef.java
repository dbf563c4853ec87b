/*
 * Abstract KMutableProperty reference whose constructor passes receiver, owner, name, signature
 * and flags unchanged to PropertyRefBase.
 */
package app.core;

import kotlin.reflect.KMutableProperty;

public abstract class MutablePropertyRef extends PropertyRefBase implements KMutableProperty {
    public MutablePropertyRef(Object receiver, Class<?> owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
