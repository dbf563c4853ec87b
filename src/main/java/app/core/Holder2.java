/*
 * Stateless class whose shared object is the INSTANCE field.
 */
package app.core;

public final class Holder2 {
  public static final Holder2 INSTANCE = new Holder2();
  public Holder2() {
  }
}
