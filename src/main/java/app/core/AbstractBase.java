/*
 * Declares an abstract class with only a public no-argument constructor.
 */
package app.core;

public abstract class AbstractBase
  {
  public AbstractBase()
    {
    }
  }
