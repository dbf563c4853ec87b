/*
 * Singleton one-argument function that turns an IterableSource into its iterator;
 * SequenceBuilder.flatten uses it as the mapping step.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class IteratorMapper extends Lambda implements Function1 {
    public static final IteratorMapper INSTANCE = new IteratorMapper();

    public Object invoke(Object p1) {
        // Any argument that is not an IterableSource fails here with a ClassCastException.
        return this.iteratorOf((IterableSource) p1);
    }

    public final Iterator iteratorOf(IterableSource it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return
                it.iterator();
    }

    public IteratorMapper() {
        super(1);
    }
}
