/*
 * Holds an int fixed at construction; getValue returns it and reset does nothing, so it never
 * changes.
 */
package app.core;

public final class IntValueHolder implements IntValue {
   public final int value;

   public IntValueHolder(int value) {
      this.value = value;
   }

   @Override
   public int getValue() {
      return this.value;
   }

   @Override
   public void reset() {
   }
}
