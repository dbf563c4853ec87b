/*
 * Abstract list that routes List's remove(int) and size() to the abstract removeAt and getSize,
 * which subclasses implement.
 */
package app.core;

import java.util.AbstractList;
import java.util.List;

public abstract class SizedList extends AbstractList implements List, ExtendedTagConsumer {
    public abstract Object removeAt(int index);

    public abstract int getSize();

    @Override
    public final Object remove(int index) {
        return removeAt(index);
    }

    @Override
    public final int size() {
        return getSize();
    }
}
