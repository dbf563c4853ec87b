/*
 * Iterable that builds a new iterator from a supplied factory on every iterator() call.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

import kotlin.jvm.functions.Function0;

public final class FactoryIterable implements Iterable, RandomAccessMarker {
    public final Function0 iteratorFactory;

    public FactoryIterable(Function0 iteratorFactory) {
        // A null factory is rejected here rather than at first iteration.
        Intrinsics.checkNotNullParameter(iteratorFactory, "iteratorFactory");
        this.iteratorFactory = iteratorFactory;
    }

    @Override
    public Iterator iterator() {
        // The factory is invoked on each call, so traversals do not share iterator state.
        return new FactoryIterator((Iterator) this.iteratorFactory.invoke());
    }
}
