/*
 * Lowercases characters and strings: ASCII capitals are shifted directly, non-ASCII characters go
 * to Character.toLowerCase, and lowerAsciiString applies lowerAsciiChar character by character.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class AsciiCase2 {
   /**
    * Only 'A'..'Z' get 32 added (the value of ' '), so 'C' (67) becomes 99, 'c'; other ASCII
    * characters pass through unchanged.
    */
   public static final char lowerAsciiChar(char c) {
      char lowered;
      if (c < 'A') {
         lowered = c;
      } else {
         lowered = c;
         if (c > 'Z') {
            lowered = c;
         } else {
            lowered = (char)(c + ' ');
         }
      }

      // Characters at 128 or above take the full Unicode lowering, so 'É' becomes 'é'.
      return (char)(lowered < 0 || lowered >= 128 ? Character.toLowerCase(lowered) : lowered);
   }

   public static final AsciiSequence asAsciiSequence(String value) {
      Intrinsics.checkNotNullParameter(value, "<this>");
      return new AsciiSequence(value);
   }

   public static final String lowerAsciiString(String value) {
      Intrinsics.checkNotNullParameter(value, "<this>");
      int index = 0;

      int length;
      // Stops at the first character that lowering would change, e.g. index 2 for "abC".
      for(length = value.length(); index < length; ++index) {
         char current = value.charAt(index);
         if (lowerAsciiChar(current) != current) {
            break;
         }
      }

      // nothing to lower: hand back the same instance
      if (index == length) {
         return value;
      } else {
         length = value.length();
         StringBuilder builder = new StringBuilder(length);
         // The unchanged prefix is copied as is and only the rest is lowered, so "abC" becomes
         // "abc".
         builder.append((CharSequence)value, 0, index);

         for(int i = index; i <= StringExtensions.getLastIndex((CharSequence)value); ++i) {
            builder.append(lowerAsciiChar(value.charAt(i)));
         }

         String result = builder.toString();
         Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).…builderAction).toString()");
         return result;
      }
   }
}
