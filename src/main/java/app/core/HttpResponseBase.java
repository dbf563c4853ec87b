/*
 * Abstract HTTP response that exposes its client call, content channel, status, protocol version
 * and request and response times, and also serves as a CoroutineScope.
 */
package app.core;

import kotlinx.coroutines.CoroutineScope;

public abstract class HttpResponseBase implements HttpMessage, CoroutineScope {
   public abstract HttpClientCall getCall();

   public abstract ByteChannel getContent();

   public abstract GMTDate getRequestTime();

   public abstract HttpStatusCode getStatus();

   public abstract GMTDate getResponseTime();

   public abstract ProtocolVersion getVersion();

   /**
    * Formats as "HttpResponse[<url>, <status>]", taking the URL from the call found by
    * HttpClientUtils.call.
    */
   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("HttpResponse[");
      builder.append(HttpClientUtils.call(this).getUrl());
      builder.append(", ");
      builder.append(this.getStatus());
      builder.append(']');
      return builder.toString();
   }
}
