package app.core;

public final class ResponseErrorPair {
   public final HttpResponseBase response;
   public final Throwable cause;

   /**
    * Both parts are required; a null argument fails before anything is assigned.
    */
   public ResponseErrorPair(HttpResponseBase response, Throwable cause) {
      Checks.checkNotNullParameter(response, "response");
      Checks.checkNotNullParameter(cause, "cause");
      this.response = response;
      this.cause = cause;
   }
}
