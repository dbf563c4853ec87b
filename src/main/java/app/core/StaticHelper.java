/*
 * Holds a static init hook whose body does nothing.
 */
package app.core;

public abstract class StaticHelper {
  public static void init() {}
}
