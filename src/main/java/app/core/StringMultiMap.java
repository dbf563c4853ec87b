package app.core;

import java.util.List;
import java.util.Set;

/**
 * Contract for a map from string names to lists of values, with appending, lookup,
 * case-insensitivity and bulk import from headers.
 */
public interface StringMultiMap {
   boolean isEmpty();

   void clear();

   boolean isCaseInsensitive();

   Set names();

   void append(String name, String value);

   List get(String name);

   List getAll(String name);

   Set entries();

   void appendAll(String name, Iterable values);

   void appendAll(Headers headers);

   boolean contains(String name);
}
