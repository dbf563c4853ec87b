/*
 * Wraps an enum constant array in an EnumArrayList after a null check.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class EnumEntriesHelper {

    public static final SafeList enumEntries(Enum[] enumArr) {
        Intrinsics.checkNotNullParameter(enumArr, "entries");
        return new EnumArrayList(enumArr);
    }
}
