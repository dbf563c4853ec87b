package app.core;

import java.util.Comparator;

/**
 * Orders list items: comparable items by their own order, others by their text, ignoring case;
 * nulls last.
 */
public class ItemComparator implements Comparator<Object> {
    @SuppressWarnings("unchecked")
    @Override
    public int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }
}
