/*
 * ChainedException subtype, constructed either with no cause or wrapping a given Throwable that is
 * passed to the superclass.
 */
package app.core;

public class WrappedException extends ChainedException {
   public WrappedException() {
   }

   public WrappedException(final Throwable delegate) {
      super(delegate);
   }
}
