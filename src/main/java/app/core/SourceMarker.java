/*
 * Declares an annotation type with no members; without a retention it has Java's default CLASS
 * retention.
 */
package app.core;

public @interface SourceMarker {
}
