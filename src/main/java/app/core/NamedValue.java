/*
 * Holders.Holder subtype carrying a single final string value.
 */
package app.core;

public final class NamedValue extends Holders.Holder {
   public final String value;

   public NamedValue(String value) {
      this.value = value;
   }
}
