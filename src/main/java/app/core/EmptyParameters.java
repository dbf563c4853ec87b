/*
 * Represents a parameter set that always has no entries, shared through the single EMPTY instance.
 * names and entries return empty sets, and getAll returns null for every name. Equality is by
 * content, so EMPTY equals any Parameters whose isEmpty returns true.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function2;

public final class EmptyParameters implements Parameters {
    public final static EmptyParameters EMPTY = new EmptyParameters();
    @Override
    public Set names() {
        return SetsKt.emptySet();
    }

    @Override
    public List getAll(String name) {
        // A null name throws before the method reaches its null result.
        Intrinsics.checkNotNullParameter(name, "name");
        return null;
    }

    @Override
    public Set entries() {
        return SetsKt.emptySet();
    }

    @Override
    public boolean isImmutable() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void forEach(Function2 function2) {
        // Delegates to the shared default forEach, which finds nothing to visit here.
        Parameters.Defaults.forEach(this, function2);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Parameters)) return false;
        // Not reference equality: any other empty Parameters implementation also counts as equal.
        return ((Parameters) o).isEmpty();
    }

    @Override
    public int hashCode() {
        // The hash of an empty set is 0 under the Set contract, which keeps it consistent with
        // equals for other empty sets.
        return entries().hashCode();
    }
    @Override
    public String toString() {
        return "Parameters " + entries();
    }
}
