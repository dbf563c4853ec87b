/*
 * Gives DrawableHost default onStart, onError and onSuccess handlers. Each one forwards to the
 * matching DrawableTarget default, with the host passed as the target.
 */
package app.core;

import android.graphics.drawable.Drawable;

public interface DrawableHost extends DrawableTarget {
   abstract class DefaultImpls {
      public static void onStart(DrawableHost host, Drawable drawable) {
         DrawableTarget.DefaultImpls.onStart(host, drawable);
      }

      public static void onError(DrawableHost host, Drawable drawable) {
         DrawableTarget.DefaultImpls.onError(host, drawable);
      }

      public static void onSuccess(DrawableHost host, Drawable drawable) {
         DrawableTarget.DefaultImpls.onSuccess(host, drawable);
      }
   }
}
