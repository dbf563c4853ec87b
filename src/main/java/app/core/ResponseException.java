/*
 * ResultException subtype built from a Response, which it passes unchanged to the superclass.
 */
package app.core;

public class ResponseException extends ResultException {
   public ResponseException(Response response) {
      super(response);
   }
}
