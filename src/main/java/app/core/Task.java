/*
 * Single-method interface for a unit of work taking no arguments and returning nothing.
 */
package app.core;

public interface Task {
   void run();
}
