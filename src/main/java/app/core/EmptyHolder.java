/*
 * Exposes one shared instance of a memberless final class through INSTANCE.
 */
package app.core;

public final class EmptyHolder
{
  public static final EmptyHolder INSTANCE = new EmptyHolder();
}
