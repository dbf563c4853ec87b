/*
 * Interface that extends SizedCollection and declares no further members.
 */
package app.core;

public interface ExtendedTagConsumer extends SizedCollection {
}
