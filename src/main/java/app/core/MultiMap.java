/*
 * Contract for a map from each key to a collection of values: put and remove act on single
 * key-value pairs and report a boolean result, while keySet, values, entries and asMap return the
 * contents as collections or as a map.
 */
package app.core;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface MultiMap {
    int size();
    boolean isEmpty();
    boolean containsEntry(Object key, Object value);
    Collection get(Object key);
    boolean put(Object key, Object value);
    boolean remove(Object key, Object value);
    Set keySet();
    Collection values();
    Collection entries();
    Map asMap();
    void clear();
}
