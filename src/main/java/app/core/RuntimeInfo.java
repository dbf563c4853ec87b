/*
 * Reports the processor count, read once when the class loads. Reads system properties, returning
 * null when a SecurityException denies access.
 */
package app.core;

public abstract class RuntimeInfo {
   public static final int availableProcessors = Runtime.getRuntime().availableProcessors();

   public static final int getAvailableProcessors() {
      return availableProcessors;
   }

   public static final String getProperty(String key) {
      try {
         String value = System.getProperty(key);
         return value;
      } catch (SecurityException e) {
         return null;
      }
   }
}
