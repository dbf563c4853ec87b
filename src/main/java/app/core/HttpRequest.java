/*
 * Describes an outgoing HTTP request, with its method, URL, attributes and owning call, and also
 * acts as a coroutine scope.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;

public interface HttpRequest extends RequestMessage, CoroutineScope {

    RequestMethod getMethod();

    RequestUrl getUrl();

    AttributeMap getAttributes();

    @Override
    CoroutineContext getCoroutineContext();

    HttpClientCall getCall();

    public static abstract class RequestContexts {

        /**
         * Takes the coroutine context from the request's call, not from the request itself.
         */
        public static CoroutineContext coroutineContextOf(HttpRequest receiver) {
            return receiver.getCall().getCoroutineContext();
        }
    }
}
