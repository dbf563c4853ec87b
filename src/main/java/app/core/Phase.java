/*
 * Named marker whose name must be non-null; toString turns "Render" into Phase('Render').
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class Phase {
    public final String name;
    public Phase(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
    }

    @Override
    public String toString() {
        return "Phase('" + this.name + "')";
    }

    public final String getName() {
        return name;
    }
}
