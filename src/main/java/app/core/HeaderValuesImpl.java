/*
 * Header values backed by a given map, handed to AbstractHeaders with the flag true; toString
 * prints Headers followed by entries().
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

public final class HeaderValuesImpl extends AbstractHeaders implements HeaderValues {
    public HeaderValuesImpl(Map values) {
        super(true, values);
        Intrinsics.checkNotNullParameter(values, "values");
    }

    @Override
    public String toString() {
        return "Headers " + entries();
    }
}
