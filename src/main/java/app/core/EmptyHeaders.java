/*
 * Represents a header collection with no entries: names and entries are empty sets and isEmpty is
 * always true. get and forEach delegate to the interface default implementations, and toString
 * prints the empty entry set.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function2;

public final class EmptyHeaders implements HeaderValues {
    public static final EmptyHeaders INSTANCE = new EmptyHeaders();

    @Override
    public String get(String str) {
        return HeaderValues.DefaultImpls.get(this, str);
    }

    @Override
    public Set getEntries() {
        return SetUtils.emptySet();
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public Set names() {
        return SetUtils.emptySet();
    }

    @Override
    public String toString() {
        return "Headers " + getEntries();
    }

    @Override
    public void forEach(Function2 function2) {
        HeaderValues.DefaultImpls.forEach(this, function2);
    }

    @Override
    public List values(String str) {
        Intrinsics.checkNotNullParameter(str, "name");
        // Gives null, not an empty list, for every non-null name.
        return null;
    }
}
