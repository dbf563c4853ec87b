/*
 * Holds a three-argument Kotlin function, rejecting null at construction. The block is exposed
 * both as a public final field and through a getter.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;

public final class BlockHolder {
    public final Function3 block;
    
    public BlockHolder(final Function3 block) {
        Intrinsics.checkNotNullParameter(block, "block");
        this.block = block;
    }
    
    public final Function3 getBlock() {
        return this.block;
    }
}
