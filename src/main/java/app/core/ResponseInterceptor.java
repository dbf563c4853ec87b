/*
 * Hook that may turn a route and a server response into a RetryRequest. It also offers a shared
 * no-op instance and a default instance.
 */
package app.core;

public interface ResponseInterceptor {

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        public static final class NoOpInterceptor implements ResponseInterceptor {
            @Override
            public RetryRequest intercept(ConnectionRoute route, ServerResponse response) {
                // Returns null for every route and response.
                return null;
            }
        }
    }

    RetryRequest intercept(ConnectionRoute route, ServerResponse response);

    Companion companion = Companion.INSTANCE;
    ResponseInterceptor NO_OP = new Companion.NoOpInterceptor();
    ResponseInterceptor DEFAULT = new DefaultInterceptor(null, 1, null);
}
