/*
 * Kotlin coroutine Job that can also be finished from outside, either normally or with a failure
 * cause.
 */
package app.core;

import kotlinx.coroutines.Job;

public interface CompletableJob extends Job {
	boolean complete();

	boolean completeExceptionally(Throwable cause);
}
