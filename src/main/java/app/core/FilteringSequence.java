/*
 * Lazily pairs an IterableSource with a predicate. Each iterator() call opens a new iterator on
 * the wrapped source. That iterator reads one element ahead, tests it, and caches it until next
 * hands it out. The static getters let the local iterator class reach the outer fields.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;

public final class FilteringSequence implements IterableSource {
    public final Function1 predicate;
    public final IterableSource sequence;

    public FilteringSequence(IterableSource sequence, Function1 function1) {
        // Both arguments are null-checked here, so a bad argument fails at construction rather
        // than on first iteration.
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(function1, "predicate");
        this.sequence = sequence;
        this.predicate = function1;
    }

    public static final IterableSource getSequence(FilteringSequence filteringSequence) {
        return filteringSequence.sequence;
    }

    public static final Function1 getPredicate(FilteringSequence filteringSequence) {
        return filteringSequence.predicate;
    }

    @Override // app.core.IterableSource
    public Iterator iterator() {
        // Yields elements only while the predicate holds; the first rejected element ends the iteration.
        final class FilteringIterator implements Iterator, RandomAccessMarker {
            public final Iterator iterator = FilteringSequence.getSequence(FilteringSequence.this).iterator();
            public Object nextItem;
            /**
             * -1 means nothing fetched yet, 1 means nextItem holds an accepted element, and 0
             * means iteration is over.
             */
            public int state = -1;

            /**
             * Sets state to 0 both when the source runs out and when the predicate rejects. Once
             * state is 0, nothing refetches. For example, source 1,2,5,3 with predicate x<4 yields
             * 1 and 2, and 3 is never read.
             */
            private final void calcNext() {
                if (this.iterator.hasNext()) {
                    Object next = this.iterator.next();
                    // A non-Boolean predicate result throws ClassCastException, and a null result
                    // throws NullPointerException on unboxing.
                    if (((Boolean) FilteringSequence.getPredicate(FilteringSequence.this).invoke(next)).booleanValue()) {
                        this.state = 1;
                        this.nextItem = next;
                        return;
                    }
                }
                this.state = 0;
            }

            @Override // java.util.Iterator
            public boolean hasNext() {
                // Only state -1 triggers a fetch, so repeated hasNext calls consume nothing.
                if (this.state == -1) {
                    calcNext();
                }
                return this.state == 1;
            }

            @Override // java.util.Iterator
            public Object next() {
                if (this.state == -1) {
                    calcNext();
                }
                if (this.state == 0) {
                    throw new NoSuchElementException();
                }
                Object obj = this.nextItem;
                // Clearing the cache drops the reference to the returned element. Resetting to -1
                // makes the next call fetch afresh.
                this.nextItem = null;
                this.state = -1;
                return obj;
            }

            @Override // java.util.Iterator
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new FilteringIterator();
    }
}
