/*
 * Creates a new ConcurrentHashMap, using n as its initial capacity hint.
 */
package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MapFactory2 {
    public static final Map newConcurrentMap(int n) {
        return new ConcurrentHashMap(n);
    }
}
