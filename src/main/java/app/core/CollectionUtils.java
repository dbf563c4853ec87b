/*
 * Makes read-only copies of maps and lists, choosing the form by size: the shared empty collection
 * for zero entries, a singleton for one, and otherwise an unmodifiable wrapper around a fresh
 * copy.
 */
package app.core;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CollectionUtils {

    public static final Map immutableMap(Map map) {
        int size = map.size();
        Map result;
        if(size != 0) {
            if(size != 1) {
                // The LinkedHashMap copy keeps the source's iteration order, and later changes to
                // the source don't reach the result.
                result = Collections.unmodifiableMap(new LinkedHashMap(map));
            } else {
                Map.Entry entry = (Map.Entry)CollectionsKt.single((Iterable)map.entrySet());
                result = Collections.singletonMap(entry.getKey(), entry.getValue());
            }
        } else {
            result = MapsKt.emptyMap();

        }

        return result;
    }

    public static final List immutableList(List list) {
        int size = list.size();
        // Uses the same size split as immutableMap; for example, a three-element list is copied
        // into a new ArrayList before it is wrapped.
        return size != 0?(size != 1?Collections.unmodifiableList(new ArrayList((Collection)list)):Collections.singletonList(CollectionsKt.first(list))):CollectionsKt.emptyList();
    }

}
