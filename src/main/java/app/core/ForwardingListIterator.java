/*
 * Adapts a ListIterator to the transforming iterator base so that backward traversal also passes
 * each element through transform. Index queries go straight to the delegate. set and add always
 * throw UnsupportedOperationException, so elements cannot be replaced or inserted through this
 * view.
 */
package app.core;

import java.util.ListIterator;

/**
 * Delegates to a given {@link ListIterator}.
 *
 */
public abstract class ForwardingListIterator extends
        TransformingIterator
        implements ListIterator {
    /**
     * Creates a new {@link ForwardingListIterator}
     *
     * @param delegate delegate that is intercepted
     */
    public ForwardingListIterator(ListIterator delegate) {
        super(delegate);
    }

    @Override
    public final boolean hasPrevious() {
        return delegate().hasPrevious();
    }

    @Override
    public final int nextIndex() {
        return delegate().nextIndex();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object previous() {
        return transform(delegate().previous());
    }

    @Override
    public final int previousIndex() {
        return delegate().previousIndex();
    }

    @Override
    public void set(Object t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object t) {
        throw new UnsupportedOperationException();
    }

    public final ListIterator delegate() {
        // Casts the base class's stored iterator back, relying on the constructor having passed a
        // ListIterator.
        return (ListIterator) iterator;
    }
}
