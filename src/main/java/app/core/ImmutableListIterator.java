/*
 * Base list iterator whose add and set always throw UnsupportedOperationException; subclasses
 * supply the traversal methods, and the final modifiers keep them from re-enabling writes.
 */
package app.core;

import java.util.ListIterator;

public abstract class ImmutableListIterator extends ObjectIterator implements ListIterator {
    @Override
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
