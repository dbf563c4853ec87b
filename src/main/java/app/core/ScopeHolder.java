/*
 * Extends CoroutineScope with one accessor that returns a ByteChannel.
 */
package app.core;

import kotlinx.coroutines.CoroutineScope;

public interface ScopeHolder extends CoroutineScope {

    ByteChannel getChannel();
}
