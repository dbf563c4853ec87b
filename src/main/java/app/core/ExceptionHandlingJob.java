/*
 * Coroutine that routes uncaught job exceptions to CoroutineExceptionHandlerImplK with its own
 * context, then returns true so the exception counts as handled.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public class ExceptionHandlingJob extends kotlinx.coroutines.AbstractCoroutine {

	public ExceptionHandlingJob(CoroutineContext context, boolean active) {
		super(context, true, active);
	}

	@Override
	public boolean handleJobException(Throwable th) {
		CoroutineExceptionHandlerImplK.handleCoroutineException(getContext(), th);
		return true;
	}
}
