/*
 * An unchecked IllegalStateException subtype that carries only a message string.
 */
package app.core;

public final class ExpectedStateException extends IllegalStateException {
   public ExpectedStateException(String msg) {
      super(msg);
   }
}
