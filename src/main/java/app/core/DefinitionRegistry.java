/*
 * Holds a ThreadContextStore; define rejects a null definition, then passes its stored entry to
 * NullCastGuard.check.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class DefinitionRegistry {
  public final ThreadContextStore store = new ThreadContextStore();

  public final void define(Definition definition, Object value) {
    Intrinsics.checkNotNull(definition, "definition");
    Object previous = this.store.lookup(definition);
    NullCastGuard.check(previous);
  }
}
