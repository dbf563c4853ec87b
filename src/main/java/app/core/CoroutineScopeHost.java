/*
 * Joins the kotlinx CoroutineScope and Channel interfaces into one type with no new members.
 */
package app.core;

import kotlinx.coroutines.CoroutineScope;

public interface CoroutineScopeHost extends CoroutineScope, Channel {
}
