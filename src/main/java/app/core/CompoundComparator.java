/*
 * Orders values by a primary comparator and uses a secondary one only to break ties; equality,
 * hashing and the string form all follow the delegate array element by element.
 */
package app.core;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public final class CompoundComparator<T> extends Ordering<T> implements Serializable {
    public CompoundComparator(Comparator<? super T> primary, Comparator<? super T> secondary) {
        delegates = new Comparator[]{primary, secondary};
    }

    @Override
    public int compare(T a, T b) {
        // Returns the first nonzero delegate result: if primary returns 0 and secondary returns
        // -3, the result is -3; zero comes back only when every delegate ties.
        for (int i = 0; i < delegates.length; ++i) {
            int result = delegates[i].compare(a, b);
            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else {
            if (object instanceof CompoundComparator) {
                CompoundComparator<?> that = (CompoundComparator<T>) object;
                // Equal only when delegates match pairwise in the same order, so swapping primary
                // and secondary gives an unequal comparator.
                return Arrays.equals(this.delegates, that.delegates);
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.delegates);
    }

    @Override
    public String toString() {
        return "Ordering.compound(" + Arrays.toString(this.delegates) + ")";
    }

    public final Comparator[] delegates;
    private static final long serialVersionUID = 0L;
}
