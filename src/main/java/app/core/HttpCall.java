/*
 * Builds and runs one okhttp call from an HttpRequest2. execute() derives a client for this call
 * from BASE_CLIENT, adds the proxy and its Basic login, copies the request headers while pulling
 * out the two timeout pseudo-headers, and wraps the reply in an HttpResponse. cancel() and
 * execute() share the call and canceled fields, so a cancel that comes before, during or after the
 * call is built stops it. Each HttpCall runs at most once.
 */
package app.core;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP call made from an HttpRequest2 through the given proxy (none when null). Redirects
 * are followed; the pseudo-headers CONNECT_TIMEOUT and READ_TIMEOUT (milliseconds) set the
 * timeouts of this call and are not sent. cancel() may come from any thread, also before
 * execute(), which then fails with an IOException.
 */
public class HttpCall implements Cancelable {
    /**
     * Each call's client comes from newBuilder() on this base, so all calls share its connection
     * pool and dispatcher while setting their own proxy and timeouts.
     */
    public static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .build();

    public final HttpRequest2 request;
    public final Proxy proxy;
    private volatile Call call;
    private String proxyUser;
    private String proxyPassword;
    private volatile boolean canceled;
    private boolean executed;

    public HttpCall(HttpRequest2 request, Proxy proxy) {
        this.request = request;
        this.proxy = proxy;
    }

    /**
     * The login sent (Basic) when the proxy answers 407.
     */
    public HttpCall setProxyCredentials(String user, String password) {
        this.proxyUser = user;
        this.proxyPassword = password == null ? "" : password;
        return this;
    }

    public HttpRequest2 getRequest() {
        return request;
    }

    @Override
    public HttpResponse execute() throws IOException {
        // The flag is checked and set under the lock so two threads calling execute() together
        // cannot both pass; the second gets IllegalStateException.
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already executed");
            }
            executed = true;
        }
        OkHttpClient.Builder clientBuilder = BASE_CLIENT.newBuilder();
        if (proxy != null) {
            clientBuilder.proxy(proxy);
            if (proxyUser != null) {
                final String credential = okhttp3.Credentials.basic(proxyUser, proxyPassword);
                // Returns null when the retried request already carried Proxy-Authorization, so a
                // rejected login ends with the 407 reply instead of retrying without end.
                clientBuilder.proxyAuthenticator((route, response) -> response.request().header("Proxy-Authorization") != null ? null
                        : response.request().newBuilder().header("Proxy-Authorization", credential).build());
            }
        }
        Call newCall;
        // A URL okhttp does not take, or a header name or value with characters it refuses, fails
        // as an IOException like any other failure of the call.
        try {
            Request.Builder builder = new Request.Builder().url(request.getUrl());
            for (String[] pair : request.copyHeaders()) {
                if ("CONNECT_TIMEOUT".equalsIgnoreCase(pair[0])) {
                    long millis = parseMillis(pair[1]);
                    // A zero, negative or unparsable value leaves the 30-second default; for
                    // example "5000" sets a 5-second connect timeout.
                    if (millis > 0) clientBuilder.connectTimeout(millis, TimeUnit.MILLISECONDS);
                } else if ("READ_TIMEOUT".equalsIgnoreCase(pair[0])) {
                    long millis = parseMillis(pair[1]);
                    if (millis > 0) clientBuilder.readTimeout(millis, TimeUnit.MILLISECONDS);
                } else {
                    builder.addHeader(pair[0], pair[1]);
                }
            }
            RequestBody body = request.getBody();
            String method = request.getMethod() == null ? "GET" : request.getMethod();
            // okhttp refuses POST, PUT and PATCH without a body, so these methods get an empty
            // one.
            if (body == null && ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method) || "PATCH".equalsIgnoreCase(method))) {
                body = RequestBody.create(new byte[0], null);
            }
            builder.method(method, body);
            newCall = clientBuilder.build().newCall(builder.build());
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
        // call is published before canceled is read. A cancel() that set the flag before this line
        // is caught by the check below, and one that comes after it finds call and cancels it
        // directly.
        call = newCall;
        if (canceled) {
            newCall.cancel();
            throw new InterruptedIOException("Canceled");
        }
        Response response = newCall.execute();
        return new HttpResponse(request, response);
    }

    @Override
    public void cancel() {
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Any failure, a null value included, gives 0, which the callers treat as no timeout given.
     */
    private static long parseMillis(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
