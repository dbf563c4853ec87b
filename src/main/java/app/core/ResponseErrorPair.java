/*
 * Pairs an HTTP response with a throwable. The constructor rejects null for either value.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseErrorPair {
   public final HttpResponseBase response;
   public final Throwable cause;

   public ResponseErrorPair(HttpResponseBase response, Throwable cause) {
      Intrinsics.checkNotNullParameter(response, "response");
      Intrinsics.checkNotNullParameter(cause, "cause");
      this.response = response;
      this.cause = cause;
   }
}
