/*
 * Static helpers and abstract bases for building maps and map views. The safe lookups swallow the
 * exceptions a map throws for unsupported key types or nulls. keyIterator and valueIterator adapt
 * an entry iterator into key or value streams, and MapValues, containsKeyImpl and
 * containsValueImpl are built on top of them. The view bases read and write through the backing
 * map they hold. Their bulk operations first try the inherited implementation and fall back to
 * key-based edits when it throws UnsupportedOperationException.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class MapUtils {
    public static Object safeRemove(Map map, Object obj) {
        // The map itself must be non-null; only the key is allowed to be unusual.
        Preconditions4.checkNotNull(map);
        try {
            return map.remove(obj);
        } catch (ClassCastException | NullPointerException unused) {
            return null;
        }
    }

    /**
     * Output has the shape {k1=v1, k2=v2} and follows the map's own iteration order; an empty map
     * gives {}.
     */
    public static String mapToString(Map map) {
        StringBuilder newStringBuilder = StringBuilders.newStringBuilder(map.size());
        newStringBuilder.append('{');
        // z is true only before the first entry, which keeps a separator from appearing ahead of
        // it.
        boolean z = true;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (!z) {
                newStringBuilder.append(", ");
            }
            z = false;
            newStringBuilder.append(entry.getKey());
            newStringBuilder.append('=');
            newStringBuilder.append(entry.getValue());
        }
        return newStringBuilder.append('}').toString();
    }

    public static boolean safeContainsKey(Map map, Object obj) {
        Preconditions4.checkNotNull(map);
        try {
            return map.containsKey(obj);
        } catch (ClassCastException | NullPointerException unused) {
            // A key the map cannot handle is reported as absent rather than thrown.
            return false;
        }
    }

    public static Object safeGet(Map map, Object obj) {
        Preconditions4.checkNotNull(map);
        try {
            return map.get(obj);
        } catch (ClassCastException | NullPointerException unused) {
            // Returns null in that case, which cannot be told apart from an absent key or a null
            // value.
            return null;
        }
    }

    public static Iterator valueIterator(Iterator it) {
        // Lazy: each entry is turned into its value only as next() is called on the wrapper.
        return new TransformingIterator(it) {
            public Object entryValue(Map.Entry entry) {
                return entry.getValue();
            }

            @Override
            public Object transform(Object obj) {
                return entryValue((Map.Entry) obj);
            }
        };
    }

    public static CheckedFunction valueFunction() {
        return EntryFunction.VALUE;
    }

    public static Map.Entry entryOf(Object obj, Object obj2) {
        return new ImmutableEntry(obj, obj2);
    }

    public static CheckedFunction keyFunction() {
        return EntryFunction.KEY;
    }

    /**
     * Enum singletons that serve as key and value extractors for Map.Entry objects. apply casts
     * its argument, so passing anything that is not an entry throws ClassCastException.
     */
    public enum EntryFunction implements CheckedFunction {
        KEY {
            @Override
            public Object apply(Object obj) {
                return extract((Map.Entry) obj);
            }

            public Object extract(Map.Entry entry) {
                return entry.getKey();
            }
        },
        VALUE {
            @Override
            public Object apply(Object obj) {
                return extract((Map.Entry) obj);
            }

            public Object extract(Map.Entry entry) {
                return entry.getValue();
            }
        };

        EntryFunction() {
        }
    }

    public static boolean equalsImpl(Map map, Object obj) {
        if (map == obj) {
            return true;
        }
        if (obj instanceof Map) {
            // Two maps are equal when their entry sets are equal, whatever the concrete map
            // classes are.
            return map.entrySet().equals(((Map) obj).entrySet());
        }
        return false;
    }

    public static IdentityHashMap newIdentityHashMap() {
        return new IdentityHashMap();
    }

    public static void putAll(Map map, Map map2) {
        // Copies entries in map2's iteration order; a key already present in map is overwritten.
        for (Map.Entry entry : (Set<Map.Entry>) map2.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
    }

    public static Iterator keyIterator(Iterator it) {
        return new TransformingIterator(it) {
            public Object entryKey(Map.Entry entry) {
                return entry.getKey();
            }

            @Override
            public Object transform(Object obj) {
                return entryKey((Map.Entry) obj);
            }
        };
    }

    public static HashMap newHashMapWithExpectedSize(int i) {
        return new HashMap(capacity(i));
    }

    public static boolean containsKeyImpl(Map map, Object obj) {
        // Performs a linear scan over the entries rather than a hashed lookup, so its cost grows
        // with the map's size.
        return IteratorUtils.contains(keyIterator(map.entrySet().iterator()), obj);
    }

    /**
     * Turns an expected size into a HashMap capacity so the map can hold that many entries under
     * the default 0.75 load factor without resizing.
     */
    public static int capacity(int i) {
        if (i < 3) {
            // A negative size is rejected here; for 0, 1 or 2 the capacity is simply one more than
            // the size (2 gives 3).
            Checks.checkNonNegative(i, "expectedSize");
            return i + 1;
        } else if (i < 1073741824) {
            // For example, 10 gives ceil(13.33) = 14 and 12 gives 16.
            return (int) Math.ceil(((double) i) / 0.75d);
        } else {
            // At 2^30 and above, size/0.75 would overflow int, so the capacity is clamped.
            return Integer.MAX_VALUE;
        }
    }

    public static boolean containsValueImpl(Map map, Object obj) {
        return IteratorUtils.contains(valueIterator(map.entrySet().iterator()), obj);
    }

    /**
     * Base map that builds its entry set and values view once, on first request, and returns that
     * same object on every later call. Subclasses supply createEntrySet.
     */
    public abstract static class CachedEntryMap extends AbstractMap {
        /**
         * Transient, so the cached views are not serialized and are rebuilt after deserialization.
         */
        public transient Set entrySetCache;
        public transient Collection valuesCache;

        public abstract Set createEntrySet();

        @Override
        public Set entrySet() {
            Set set = this.entrySetCache;
            if (set != null) {
                return set;
            }
            Set createEntrySet = createEntrySet();
            this.entrySetCache = createEntrySet;
            return createEntrySet;
        }

        @Override
        public Collection values() {
            Collection collection = this.valuesCache;
            if (collection != null) {
                return collection;
            }
            Collection createValues = createValues();
            this.valuesCache = createValues;
            return createValues;
        }

        /**
         * The default values view reads through this map, so it stays current as the map changes.
         */
        public Collection createValues() {
            return new MapValues(this);
        }
    }

    /**
     * Key-set view whose size, emptiness and membership checks come from the backing map.
     */
    public abstract static class MapKeySet extends AbstractSetView.AbstractSetViewBase {
        public final Map map;

        public Map map() {
            return this.map;
        }

        public MapKeySet(Map map2) {
            // Fails fast on a null map instead of failing later on first use.
            this.map = (Map) Preconditions4.checkNotNull(map2);
        }

        @Override
        public int size() {
            return map().size();
        }

        @Override
        public boolean isEmpty() {
            return map().isEmpty();
        }

        @Override
        public boolean contains(Object obj) {
            return map().containsKey(obj);
        }
    }

    /**
     * Set view whose contents are owned by a map. Clearing or sizing the set acts on that map.
     */
    public abstract static class MapBackedSet extends AbstractSetView.AbstractSetViewBase {
        public abstract Map map();

        @Override
        public abstract boolean contains(Object obj);

        @Override
        public boolean isEmpty() {
            return map().isEmpty();
        }

        @Override
        public void clear() {
            map().clear();
        }

        @Override
        public int size() {
            return map().size();
        }

        @Override
        public boolean removeAll(Collection collection) {
            try {
                return super.removeAll((Collection) Preconditions4.checkNotNull(collection));
            } catch (UnsupportedOperationException unused) {
                // Fallback path: removes the collection's elements one at a time through this
                // set's iterator.
                return AbstractSetView.removeAllImpl(this, collection.iterator());
            }
        }

        @Override
        public boolean retainAll(Collection collection) {
            try {
                return super.retainAll((Collection) Preconditions4.checkNotNull(collection));
            } catch (UnsupportedOperationException unused) {
                // Fallback path: gathers the keys of those elements that are Map.Entry objects and
                // present in this set, then keeps only those keys in the map.
                Set newHashSetWithExpectedSize = AbstractSetView.newHashSetWithExpectedSize(collection.size());
                for (Object obj : collection) {
                    if (contains(obj) && (obj instanceof Map.Entry)) {
                        newHashSetWithExpectedSize.add(((Map.Entry) obj).getKey());
                    }
                }
                return map().keySet().retainAll(newHashSetWithExpectedSize);
            }
        }
    }

    /**
     * Live collection of a map's values. Changes made through it, such as clear or remove, act on
     * the map's entries.
     */
    public static class MapValues extends AbstractCollection {
        public final Map map;

        public final Map map() {
            return this.map;
        }

        public MapValues(Map map2) {
            this.map = (Map) Preconditions4.checkNotNull(map2);
        }

        @Override
        public void clear() {
            map().clear();
        }

        @Override
        public boolean isEmpty() {
            return map().isEmpty();
        }

        @Override
        public boolean contains(Object obj) {
            return map().containsValue(obj);
        }

        @Override
        public int size() {
            return map().size();
        }

        @Override
        public boolean remove(Object obj) {
            try {
                return super.remove(obj);
            } catch (UnsupportedOperationException unused) {
                // Fallback path: removes only the first entry, in iteration order, whose value
                // matches. For example, with {a=1, b=1}, removing 1 drops only a.
                for (Map.Entry entry : (Set<Map.Entry>) map().entrySet()) {
                    if (ObjectUtils.equal(obj, entry.getValue())) {
                        map().remove(entry.getKey());
                        return true;
                    }
                }
                return false;
            }
        }

        @Override
        public boolean removeAll(Collection collection) {
            try {
                return super.removeAll((Collection) Preconditions4.checkNotNull(collection));
            } catch (UnsupportedOperationException unused) {
                // Keys are collected first and removed afterwards, so the entry set is not changed
                // while it is being iterated.
                Set newHashSet = AbstractSetView.newHashSet();
                for (Map.Entry entry : (Set<Map.Entry>) map().entrySet()) {
                    if (collection.contains(entry.getValue())) {
                        newHashSet.add(entry.getKey());
                    }
                }
                return map().keySet().removeAll(newHashSet);
            }
        }

        @Override
        public boolean retainAll(Collection collection) {
            try {
                return super.retainAll((Collection) Preconditions4.checkNotNull(collection));
            } catch (UnsupportedOperationException unused) {
                // Collects the keys whose values appear in the collection and keeps only those,
                // which removes every entry whose value is absent from it.
                Set newHashSet = AbstractSetView.newHashSet();
                for (Map.Entry entry : (Set<Map.Entry>) map().entrySet()) {
                    if (collection.contains(entry.getValue())) {
                        newHashSet.add(entry.getKey());
                    }
                }
                return map().keySet().retainAll(newHashSet);
            }
        }

        @Override
        public Iterator iterator() {
            // Iterating the values walks the map's entry set, so the order matches the map's entry
            // order.
            return MapUtils.valueIterator(map().entrySet().iterator());
        }
    }
}
