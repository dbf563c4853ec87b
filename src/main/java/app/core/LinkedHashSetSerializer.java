/*
 * Serializer for LinkedHashSet collections built on ListLikeSerializer. It reports the serial name
 * kotlin.collections.LinkedHashSet.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class LinkedHashSetSerializer extends ListLikeSerializer {
    public LinkedHashSetSerializer(SerialDescriptor elementDesc) {
        super(elementDesc, null);
        Intrinsics.checkNotNullParameter(elementDesc, "elementDesc");
    }

    @Override
    public String serialName() {
        return "kotlin.collections.LinkedHashSet";
    }
}
