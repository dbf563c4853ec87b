/*
 * Checks outgoing request headers against a reserved-name set and builds the coroutine context for
 * a client call. Header validation scans every header name and throws once, naming all reserved
 * ones present. Call context preparation combines the client's context, a new call job and a
 * call-context marker, and ties the new job to the caller's job when one exists.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Job;

public abstract class ClientCallKt {
    public static final NamedKey CLIENT_CONFIG_KEY = new NamedKey("client-config");
    public static final ContextName CALL_CONTEXT_KEY = new ContextName("call-context");

    public static final void validateReservedHeaders(RequestHeaders headers) {
        Iterator iterator;
        Iterable headerNames = (Iterable) headers.getHeaders().names();
        Collection reservedFound = new ArrayList();
        iterator = headerNames.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (ReservedHeaders.INSTANCE.getReservedNames().contains((String) element)) {
                reservedFound.add(element);
            }
        }
        // Throwing only after the full scan lets the message list every reserved header found,
        // such as [a, b], not just the first.
        if (!reservedFound.isEmpty()) {
            throw new IllegalHeaderException(reservedFound.toString());
        }
    }

    public static final void validateHeaders(RequestHeaders headers) {
        validateReservedHeaders(headers);
    }

    public static final NamedKey configKey() {
        return CLIENT_CONFIG_KEY;
    }

    public static final Object prepareCallContext(HttpClientCore client, Job job, Continuation continuation) {
        Job callJob = JobUtils.newJob(job);
        CoroutineContext callContext = client.getCoroutineContext().plus(callJob).plus(CALL_CONTEXT_KEY);
        // The parent job comes from the caller's continuation, not the client; if the caller has
        // no job, no cancellation link is made.
        Job parentJob = (Job) continuation.getContext().get(Job.Key);
        if (parentJob != null) {
            // Cancel the call job when the caller's job is cancelled, and drop that link once the call completes.
            Disposable disposableHandle = Job.DefaultImpls.invokeOnCompletion$default(parentJob, true, false, new JobCancelHandler(callJob), 2, null);
            callJob.invokeOnCompletion(new DisposeOnCancel(disposableHandle));
        }
        return callContext;
    }
}
