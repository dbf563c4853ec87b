/*
 * Generic contract that turns an input of type T into a new R value.
 */
package app.core;

public abstract interface InstanceFactory<T, R>
{
  public abstract R newInstance(T paramT);
}
