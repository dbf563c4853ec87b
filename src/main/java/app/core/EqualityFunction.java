package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

/**
 * Shared comparer that returns the result of Intrinsics.areEqual as a boxed Boolean.
 */
public final class EqualityFunction extends Lambda implements Function2 {
    public static final EqualityFunction INSTANCE = new EqualityFunction();

    public EqualityFunction() {
        super(2);
    }

    @Override
    public final Boolean invoke(Object obj, Object other) {
        return Boolean.valueOf(Intrinsics.areEqual(obj, other));
    }
}
