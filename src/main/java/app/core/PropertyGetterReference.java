/*
 * A Kotlin property reference with no bound receiver; get evaluates the property's getter on the
 * object passed in.
 */
package app.core;

import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;

public class PropertyGetterReference extends PropertyReferenceBase {
    public PropertyGetterReference(Class cls, String str, String str2, int i) {
        super(CallableRefBase.NO_RECEIVER, cls, str, str2, i);
    }

    public PropertyGetterReference(KDeclarationContainer kDeclarationContainer, String str, String str2) {
        // The final flag is 1 when the container is not a KClass and 0 when it is.
        super(CallableRefBase.NO_RECEIVER, ((JClassContainer) kDeclarationContainer).getJClass(), str, str2, !(kDeclarationContainer instanceof KClass) ? 1 : 0);
    }

    @Override
    public Object get(Object obj) {
        return getGetter().call(obj);
    }
}
