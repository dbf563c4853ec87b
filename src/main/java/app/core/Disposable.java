/*
 * Single-method callback that releases a registration, such as job-completion handlers.
 */
package app.core;

public interface Disposable {
   void dispose();
}
