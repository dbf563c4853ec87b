/*
 * Lazy mapped view of an IterableSource: nothing is transformed until iteration, and each element
 * passes through the transformer as next() returns it. Every iterator() call opens a fresh
 * iterator on the source, so the sequence can be walked again if the source allows it.
 * withIterator passes the same source and transformer to FlatMappedSequence, together with a
 * function the caller supplies.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class TransformingSequence implements IterableSource {

    public final IterableSource sequence;
    public final Function1 transformer;

    public TransformingSequence(IterableSource source, Function1 transform) {
        Intrinsics.checkNotNullParameter(source, "sequence");
        Intrinsics.checkNotNullParameter(transform, "transformer");
        this.sequence = source;
        this.transformer = transform;
    }

    public static final Function1 getTransformer(TransformingSequence tt) {
        return tt.transformer;
    }

    public static final IterableSource getSequence(TransformingSequence tt) {
        return tt.sequence;
    }

    @Override
    public Iterator iterator() {
        final class TransformingIterator implements Iterator, RandomAccessMarker {
            public final Iterator iterator;

            TransformingIterator() {
                // The source iterator is opened once, when this iterator is created, not for each
                // element.
                this.iterator = TransformingSequence.getSequence(TransformingSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Object next() {
                // The transformer runs once per next call, and hasNext never calls it. For a
                // source 1, 2, 3 and a doubling function, next yields 2, 4, 6.
                return TransformingSequence.getTransformer(TransformingSequence.this).invoke(iterator.next());
            }

            @Override
            public void remove() {
                // Removal always fails because the mapped view is read-only.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new TransformingIterator();
    }

    public final IterableSource withIterator(Function1 iterator) {
        Intrinsics.checkNotNullParameter(iterator, "iterator");
        return new FlatMappedSequence(this.sequence, this.transformer, iterator);
    }
}
