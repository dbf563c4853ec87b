/*
 * Contract for resolving string keys, checking presence and applying value maps.
 */
package app.core;

import java.util.Map;

public interface StringLookup {
    String resolve(String key);

    boolean contains(String key);

    boolean apply(String key, Map values);
}
