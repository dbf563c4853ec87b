package app.core;

import java.util.List;
import java.util.Set;

/**
 * Maps each name to a list of string values; get returns that list.
 */
public interface StringMultiMap {
   boolean isEmpty();

   void clear();

   boolean isMutable();

   Set names();

   void put(String name, String value);

   List get(String name);

   Set keys();

   void putAll(String name, Iterable values);

   void putAll(Headers headers);

   boolean contains(String name);
}
