package app.core;

import kotlin.jvm.functions.Function2;

/**
 * Shared comparer that returns the result of Checks.areEqual as a boxed Boolean.
 */
public final class EqualityFunction extends Lambda implements Function2 {
    public static final EqualityFunction INSTANCE = new EqualityFunction();

    public EqualityFunction() {
        super(2);
    }

    @Override
    public final Boolean invoke(Object obj, Object other) {
        return Boolean.valueOf(Checks.areEqual(obj, other));
    }
}
