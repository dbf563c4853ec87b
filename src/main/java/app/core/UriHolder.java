/*
 * Account.Holder subtype that carries one Android Uri given at construction.
 */
package app.core;

import android.net.Uri;

public final class UriHolder extends Account.Holder {
   public final Uri uri;

   public UriHolder(Uri uri) {
      super();
      this.uri = uri;
   }
}
