/*
 * Singleton one-argument function that returns its argument unchanged; SequenceBuilder.transform
 * passes it to MappedSequence.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class IdentityMapper extends Lambda implements Function1 {
    public static final IdentityMapper INSTANCE = new IdentityMapper();

    public final Object invoke(Object p1) {
        return p1;
    }

    public IdentityMapper() {
        super(1);
    }
}
