/*
 * Immutable multimap whose values per key are stored as ImmutableList instances, with a total
 * value count kept beside the backing map. Instances come from copyOf, the nested Builder, or Java
 * deserialization; readObject rebuilds the map and size field by field, while writeObject
 * delegates the matching format to MultiMapSerialization. The empty case is shared through
 * EmptyDispatcher.INSTANCE.
 */
package app.core;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

public class ImmutableSetMultimap extends ImmutableMultimapBase implements SetMultimap {
    private static final long serialVersionUID = 0;

    public ImmutableSetMultimap(MultimapBuilderBase m, int i) {
        super(m, i);
    }

    /**
     * Reads a key count, then for each key the key, its value count and that many values, matching
     * what writeObject emits after the default fields.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
        int keyCount = objectInputStream.readInt();
        // A negative key count ends with InvalidObjectException; zero keys yields an empty map.
        if (keyCount >= 0) {
            MultimapBuilderBase.Builder builder = MultimapBuilderBase.builder();
            // Running total of values across keys, e.g. keys with 3 and 1 values give size 4.
            int size = 0;
            for (int i = 0; i < keyCount; i++) {
                Object requireNonNull = objectInputStream.readObject();
                // Null keys and null values in the stream fail with NullPointerException.
                Objects.requireNonNull(requireNonNull);
                int valueCount = objectInputStream.readInt();
                // Each key must carry at least one value; a count of zero or less is rejected
                // below.
                if (valueCount > 0) {
                    ImmutableList.Builder builder2 = ImmutableList.builder();
                    for (int j = 0; j < valueCount; j++) {
                        Object requireNonNull2 = objectInputStream.readObject();
                        Objects.requireNonNull(requireNonNull2);
                        builder2.add(requireNonNull2);
                    }
                    builder.put(requireNonNull, builder2.build());
                    size += valueCount;
                } else {
                    throw new InvalidObjectException("Invalid value count " + valueCount);
                }
            }
            MultimapBuilderBase multimapBuilderBase = null;
            try {
                // A builder failure such as a repeated key surfaces as IllegalArgumentException
                // and is rethrown as InvalidObjectException with the original as cause.
                multimapBuilderBase = builder.build();
            } catch (IllegalArgumentException e) {
                throw ((InvalidObjectException) new InvalidObjectException(e.getMessage()).initCause(e));
            }
            // The fields are set through SerializationFields because the constructor is not run
            // during deserialization.
            ImmutableMultimapBase.SerializationFields.multimapField.set(this, multimapBuilderBase);
            ImmutableMultimapBase.SerializationFields.sizeField.set(this, size);
            return;
        }
        throw new InvalidObjectException("Invalid key count " + keyCount);
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();
        MultiMapSerialization.writeMultimap(this, objectOutputStream);
    }

    /**
     * Returns one shared empty instance rather than allocating a new one.
     */
    public static ImmutableSetMultimap emptyMultimap() {
        return EmptyDispatcher.INSTANCE;
    }

    /**
     * Builds from entries of key to value collection; a null comparator keeps each collection's
     * iteration order, otherwise values are sorted.
     */
    public static ImmutableSetMultimap copyOf(Collection collection, Comparator comparator) {
        if (collection.isEmpty()) {
            return emptyMultimap();
        }
        // Presized to the number of entries, though empty ones are skipped below.
        MultimapBuilderBase.Builder builder = new MultimapBuilderBase.Builder(collection.size());
        int i = 0;
        for (Map.Entry next : (Collection<Map.Entry>) collection) {
            Object key = next.getKey();
            Collection collection2 = (Collection) next.getValue();
            AbstractCollection sortedCopyOf = comparator == null ? ImmutableList.copyOf(collection2) : ImmutableList.sortedCopyOf(comparator, collection2);
            // Keys whose collection is empty are left out, so they add nothing to the count and
            // get() for them returns an empty list.
            if (!sortedCopyOf.isEmpty()) {
                builder.put(key, sortedCopyOf);
                i += sortedCopyOf.size();
            }
        }
        // The count i is the sum of kept values, e.g. entries with 2, 0 and 3 values give 5.
        return new ImmutableSetMultimap(builder.build(), i);
    }

    @Override
    public ImmutableList get(Object obj) {
        ImmutableList immutableList = (ImmutableList) this.map.get(obj);
        // Missing keys yield an empty list rather than null.
        return immutableList == null ? ImmutableList.of() : immutableList;
    }

    /**
     * Builder whose mutators return this for chaining and whose buildMultimap casts the parent
     * build result.
     */
    public static final class Builder extends ImmutableMultimapBase.Builder {
        public Builder() {
        }

        public ImmutableSetMultimap buildMultimap() {
            return (ImmutableSetMultimap) super.build();
        }

        @Override
        public Builder putAll(Object obj, Iterable iterable) {
            super.putAll(obj, iterable);
            return this;
        }

        public Builder putValue(Object obj, Object obj2) {
            super.put(obj, obj2);
            return this;
        }

        public Builder putAllEntries(MultiMap multiMap) {
            super.putAll(multiMap);
            return this;
        }
    }
}
