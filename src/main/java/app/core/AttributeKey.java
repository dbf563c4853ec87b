/*
 * Immutable named key whose equality and hash both come from its name string, so two keys with the
 * same name are interchangeable as map keys.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
* Attribute key, compared by equality of its name.
*/
public final class AttributeKey {
    public final String name;

    public AttributeKey(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        // Only an empty name is rejected, with IllegalStateException; a name made of spaces
        // passes, because only the length is tested.
        if (name.length() == 0) {
            throw new IllegalStateException("Name can't be blank");
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            Class<?> cls = obj.getClass();
            if (AttributeKey.class == cls) {
                AttributeKey attributeKey = (AttributeKey) obj;
                if (!Intrinsics.areEqual(this.name, attributeKey.name)) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public String toString() {
        return "AttributeKey: " + this.name;
    }
}
