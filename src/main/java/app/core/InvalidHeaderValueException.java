/*
 * Signals a header value that holds a disallowed character, and keeps both the value and the index
 * of that character.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidHeaderValueException extends IllegalArgumentException {
   public final String headerValue;
   public final int index;

   public InvalidHeaderValueException(String headerValue, int index) {
      // The & 255 keeps only the low eight bits, so U+0141 (321) is reported as code 65.
      super("Header value '" + headerValue + "' contains illegal character '" + headerValue.charAt(index) + "' (code " + (headerValue.charAt(index) & 255) + ')');
      Intrinsics.checkNotNull(headerValue, "headerValue");
      this.headerValue = headerValue;
      this.index = index;
   }
}
