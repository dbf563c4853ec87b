/*
 * Collection type that also carries the RandomAccessMarker interface and adds no methods of its
 * own.
 */
package app.core;

import java.util.Collection;

public interface TrackedCollection extends Collection, RandomAccessMarker {
}
