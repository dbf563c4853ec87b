/*
 * Null and empty string helpers, plus a shared DEFAULT instance of MarkerInterface3 built once in
 * the static initializer.
 */
package app.core;

public abstract class Strings {
   public static final MarkerInterface3 DEFAULT;

   public static boolean isNullOrEmpty(String str) {
      return str == null || str.isEmpty();
   }

   public static String nullToEmpty(String s) {
      return s == null ? "" : s;
   }

   /**
    * A whitespace-only string is neither null nor empty, so it is returned unchanged.
    */
   public static String emptyToNull(String s) {
      return isNullOrEmpty(s) ? null : s;
   }

   public static MarkerInterface3 createDefault() {
      return new DefaultInstance();
   }

   static {
      DEFAULT = createDefault();
   }

   public static final class DefaultInstance implements MarkerInterface3 {
      public DefaultInstance() {
      }
   }
}
