/*
 * Immutable value holding a Kotlin class, its Java reflection type and an optional Kotlin type.
 * The first two are checked for null at construction, which throws when either is null. Equality
 * and hashing cover all three fields, so two instances built from equal parts compare equal and
 * hash alike.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.lang.reflect.Type;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public final class TypeInfo {

    public final KClass type;

    public final Type reifiedType;

    public final KType kotlinType;

    public TypeInfo(KClass kClass, Type type, KType kType) {
        Intrinsics.checkNotNullParameter(kClass, "type");
        Intrinsics.checkNotNullParameter(type, "reifiedType");
        this.type = kClass;
        this.reifiedType = type;
        this.kotlinType = kType;
    }

    public final KClass getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypeInfo)) {
            return false;
        }
        TypeInfo other = (TypeInfo) obj;
        if (!Intrinsics.areEqual(this.type, other.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reifiedType, other.reifiedType)) {
            return false;
        }
        return Intrinsics.areEqual(this.kotlinType, other.kotlinType);
    }

    @Override
    public int hashCode() {
        // Combines the hashes with multiplier 31: (type*31 + reifiedType)*31 + kotlinType. A null
        // kotlinType adds 0, and overflow wraps as int arithmetic does.
        int hashCode = ((this.type.hashCode() * 31) + this.reifiedType.hashCode()) * 31;
        KType kType = this.kotlinType;
        return hashCode + (kType == null ? 0 : kType.hashCode());
    }

    @Override
    public String toString() {
        return "TypeInfo(type=" + this.type + ", reifiedType=" + this.reifiedType + ", kotlinType=" + this.kotlinType + ')';
    }
}
