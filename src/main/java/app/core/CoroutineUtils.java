/*
 * Builds a coroutine context from a completable job under an optional parent plus an exception
 * handler registered under ErrorHandler.KEY. A default-argument entry point can drop the job
 * argument.
 */
package app.core;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Job;

public abstract class CoroutineUtils {

    public CoroutineUtils() {
    }

    public static CoroutineContext createContext$default(Job job, int mask, Object marker) {
        // When bit 1 of mask is set, the job argument was omitted, so it is replaced by null and
        // createContext receives null as the parent.
        if ((mask & 1) != 0) {
            job = null;
        }

        return createContext(job);
    }

    public static final CoroutineContext createContext(Job parent) {
        CoroutineContext jobContext = CoroutinesKt.completableJob(parent);

        // Exception handler that deliberately ignores every uncaught exception
        final class SilentExceptionHandler extends AbstractCoroutineContextElement implements ErrorHandler {
            SilentExceptionHandler(CoroutineContext.Key<?> key) {
                super(key);
            }

            @Override
            public void handleException(CoroutineContext context, Throwable exception) {
            }
        }
        return jobContext.plus(new SilentExceptionHandler(ErrorHandler.KEY));
    }
}
