/*
 * ClassCastException subtype that carries only a message.
 */
package app.core;

public class TypeMismatchException extends ClassCastException {
  public TypeMismatchException(String s) {
    super(s);
  }
}
