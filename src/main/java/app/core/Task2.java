/*
 * Single-method callback that takes one Object and returns an Object.
 */
package app.core;

public interface Task2 {
    Object run(Object arg);
}
