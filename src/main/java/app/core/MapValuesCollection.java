/*
 * Live view of a ValueMap's values. Reads, clearing and removals go straight to the backing map,
 * so changes show through in both directions. Adding throws UnsupportedOperationException.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Collection;
import java.util.Iterator;

public final class MapValuesCollection extends AbstractCollectionBase implements Collection, SizedCollection {

    public MapValuesCollection(ValueMap backing) {
        super();
        Intrinsics.checkNotNullParameter(backing, "backing");
        this.backing = backing;
    }

    public final ValueMap backing;

    @Override
    public int getSize() {
        // Equals the map's entry count, so values shared by several keys are counted once for each
        // key.
        return backing.size();
    }

    @Override
    public boolean add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection elements) {
        // The null check runs before the throw, so a null argument fails with a null-parameter
        // error, not UnsupportedOperationException.
        Intrinsics.checkNotNullParameter(elements, "elements");
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        backing.clear();
    }

    @Override
    public boolean contains(Object o) {
        return backing.containsValue(o);
    }

    @Override
    public boolean isEmpty() {
        return backing.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return backing.valuesIterator();
    }

    @Override
    public boolean remove(Object o) {
        return backing.removeValue(o);
    }

    @Override
    public boolean removeAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // ensureMutable runs before the inherited bulk removal starts, so the check is made once
        // up front, even when no element would match.
        backing.ensureMutable();
        return super.removeAll(elements);
    }

    @Override
    public boolean retainAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // The same up-front mutability check applies before retaining.
        backing.ensureMutable();
        return super.retainAll(elements);
    }


}
