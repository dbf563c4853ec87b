/*
 * Declares a checked exception type with no fields, constructors or methods of its own.
 */
package app.core;

public class LoadException extends Exception{
}
