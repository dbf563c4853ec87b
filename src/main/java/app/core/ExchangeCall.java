/*
 * Declares the steps of one request-response exchange: sending a request and its body, reading
 * response headers and body, and finishing, releasing or cancelling.
 */
package app.core;

public interface ExchangeCall {
    void cancel();

    Connection getConnection();

    long contentLength(Response response);

    Response.Builder readResponseHeaders(boolean expectContinue);

    void finish();

    void release();

    void sendRequest(Request request);

    Source openResponseBody(Response response);

    Sink createRequestBody(Request request, long contentLength);
}
