/*
 * Converts objects to and from maps; the shared INSTANCE forwards both directions to the static
 * toMap and fromMap of MapConversions.
 */
package app.core;

import java.util.Map;

public interface MapConverter {
   MapConverter INSTANCE = new MapConverter() {
      @Override
      public Map toMap(Object data) {
         return MapConversions.toMap(data);
      }

      @Override
      public Map fromMap(Object data) {
         return MapConversions.fromMap(data);
      }
   };

   Map toMap(Object data);

   Map fromMap(Object data);
}
