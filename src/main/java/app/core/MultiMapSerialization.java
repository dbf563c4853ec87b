/*
 * Writes a MultiMap to an object stream and reads it back, plus a reflection helper that sets
 * declared fields, including private ones. The stream holds the number of keys, then for each key
 * the key object, its value count and each value. Reading is split: readSize consumes the leading
 * key count, and the caller passes that count as entryCount to readMultiMap.
 */
package app.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class MultiMapSerialization {
    /**
     * A map {a=[1,2], b=[3]} is written as 2, a, 2, 1, 2, b, 1, 3.
     */
    public static void writeMultiMap(MultiMap multiMap, ObjectOutputStream out) throws IOException {
        out.writeInt(multiMap.asMap().size());
        for (Map.Entry entry : (Set<Map.Entry>) multiMap.asMap().entrySet()) {
            out.writeObject(entry.getKey());
            out.writeInt(((Collection) entry.getValue()).size());
            for (Object value : (Collection) entry.getValue()) {
                out.writeObject(value);
            }
        }
    }

    public static void readMultiMap(MultiMap multiMap, ObjectInputStream in, int entryCount) throws IOException, ClassNotFoundException {
        for (int i = 0; i < entryCount; i++) {
            Object key = in.readObject();
            // Values are added to the collection that get returns, so they reach the map only if
            // get returns a live per-key collection; a key written with zero values adds nothing.
            Collection<Object> values = multiMap.get(key);
            int valueCount = in.readInt();
            for (int j = 0; j < valueCount; j++) {
                Object value = in.readObject();
                values.add(value);
            }
        }
    }

    public static final class FieldAccessor {
        public final Field field;

        /**
         * setAccessible is called once here so later set calls can write private or otherwise
         * inaccessible fields.
         */
        public FieldAccessor(Field rawField) {
            this.field = rawField;
            rawField.setAccessible(true);
        }

        public void set(Object target, Object value) {
            try {
                this.field.set(target, value);
            } catch (IllegalAccessException error) {
                throw new AssertionError(error);
            }
        }

        /**
         * The int is boxed and written through Field.set, which unboxes it again for a primitive
         * int field.
         */
        public void setInt(Object target, int value) {
            try {
                this.field.set(target, value);
            } catch (IllegalAccessException error) {
                throw new AssertionError(error);
            }
        }
    }

    /**
     * Looks up a field declared directly on clazz, not an inherited one; a missing name becomes an
     * AssertionError instead of a checked exception.
     */
    public static FieldAccessor field(Class clazz, String fieldName) {
        try {
            Field rawField = clazz.getDeclaredField(fieldName);
            return new FieldAccessor(rawField);
        } catch (NoSuchFieldException error) {
            throw new AssertionError(error);
        }
    }

    public static int readSize(ObjectInputStream in) throws IOException {
        return in.readInt();
    }
}
